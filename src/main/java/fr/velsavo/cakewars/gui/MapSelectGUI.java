/*
 * Builds three player menus: a map list for joining a public queue, a map list for creating a
 * private session, and a list of open private sessions. Each menu is sized to its list plus a
 * bottom button row, capped at 54 slots. The map lists show only ready arenas and tag each item
 * with an "ID: " lore line. Session items carry their code in the display name. GUIListener reads
 * these values back and picks the buttons by material.
 */
package fr.velsavo.cakewars.gui;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.arena.Arena;
import fr.velsavo.cakewars.arena.ArenaState;
import fr.velsavo.cakewars.matchmaking.MatchmakingManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menu de sélection de map.
 * Permet de choisir une map spécifique ou de rejoindre/créer une session privée.
 */
public class MapSelectGUI {

    /**
     * These titles are how GUIListener tells the three menus apart, so they must stay distinct.
     */
    public static final String TITLE = "§d§lCakeWars §8- Maps";
    public static final String PRIVATE_TITLE = "§d§lCakeWars §8- Partie Privée";
    public static final String SESSIONS_TITLE = "§d§lCakeWars §8- Sessions";

    public static void openMapSelect(Player player) {
        Collection<Arena> arenas = CakeWarsPlugin.getInstance().getArenaManager().getAllArenas();
        // At least 3 rows, plus one row for the buttons below the rows of arenas. For example, 10
        // arenas gives (2+1)*9 = 27, and the result is capped at 54, which shows 45 arenas.
        int size = Math.max(27, ((arenas.size() + 8) / 9 + 1) * 9);
        // A chest inventory holds at most 6 rows, so at most 45 arenas are shown.
        if (size > 54) size = 54;

        Inventory inv = Bukkit.createInventory(null, size, TITLE);

        int slot = 0;
        for (Arena arena : arenas) {
            // Arenas that are not ready are skipped before the slot check, so they take no slot.
            if (!arena.isReady()) continue;
            if (slot >= size - 9) break;

            Material icon = arena.getIcon();
            String status;
            // A PLAYING arena shows a red pane, and any other state apart from WAITING shows a
            // gray pane.
            if (arena.getState() == ArenaState.WAITING) {
                status = "§aDisponible";
            } else if (arena.getState() == ArenaState.PLAYING) {
                status = "§cEn cours";
                icon = Material.RED_STAINED_GLASS_PANE;
            } else {
                status = "§8Indisponible";
                icon = Material.GRAY_STAINED_GLASS_PANE;
            }

            // The listener reads the "§7ID: " lore line to join the map queue.
            inv.setItem(slot++, item(icon,
                "§e§l" + arena.getDisplayName(),
                "§7ID: " + arena.getId(),
                "§7État: " + status,
                "",
                arena.getState() == ArenaState.WAITING
                    ? "§aClique pour rejoindre la file !"
                    : "§cNon disponible"
            ));
        }

        // Bouton retour
        inv.setItem(size - 5, item(Material.ARROW, "§c§lRetour",
            "§7Retour au menu"));

        // Bouton sessions privées
        inv.setItem(size - 1, item(Material.ENDER_EYE,
            "§5§lSessions Privées",
            "§7Voir les sessions ouvertes",
            "§7ou entrer un code"));

        player.openInventory(inv);
    }

    /**
     * Works like openMapSelect, but its items create a private session and it has no sessions
     * button.
     */
    public static void openPrivateSelect(Player player) {
        Collection<Arena> arenas = CakeWarsPlugin.getInstance().getArenaManager().getAllArenas();
        int size = Math.max(27, ((arenas.size() + 8) / 9 + 1) * 9);
        if (size > 54) size = 54;

        Inventory inv = Bukkit.createInventory(null, size, PRIVATE_TITLE);

        int slot = 0;
        for (Arena arena : arenas) {
            if (!arena.isReady()) continue;
            if (slot >= size - 9) break;
            // Only WAITING arenas keep their own icon; the others show a gray pane.
            boolean avail = arena.getState() == ArenaState.WAITING;

            inv.setItem(slot++, item(
                avail ? arena.getIcon() : Material.GRAY_STAINED_GLASS_PANE,
                "§e§l" + arena.getDisplayName(),
                "§7ID: " + arena.getId(),
                avail ? "§aClique pour créer une session !" : "§cIndisponible"
            ));
        }

        inv.setItem(size - 5, item(Material.ARROW, "§c§lRetour", "§7Retour au menu"));
        player.openInventory(inv);
    }

    public static void openSessions(Player player) {
        List<MatchmakingManager.PrivateSession> sessions =
                CakeWarsPlugin.getInstance().getMatchmakingManager().getPrivateSessions();

        // Sized by the number of sessions instead of arenas, so 0 sessions gives 27 slots.
        int size = Math.max(27, ((sessions.size() + 8) / 9 + 1) * 9);
        if (size > 54) size = 54;

        Inventory inv = Bukkit.createInventory(null, size, SESSIONS_TITLE);

        int slot = 0;
        for (MatchmakingManager.PrivateSession s : sessions) {
            if (slot >= size - 9) break;
            // If the arena is not found, the raw arena id is shown instead.
            Arena arena = CakeWarsPlugin.getInstance().getArenaManager().getArena(s.getArenaId());
            String mapName = arena != null ? arena.getDisplayName() : s.getArenaId();
            // Bukkit.getPlayer returns null for an offline host, which is shown as "?".
            Player host = Bukkit.getPlayer(s.getHost());
            String hostName = host != null ? host.getName() : "?";

            // The listener strips the colour codes from this name to get the code, so the name
            // must contain only the code.
            inv.setItem(slot++, item(Material.ENDER_PEARL,
                "§e§l" + s.getCode(),
                "§7Hôte: §f" + hostName,
                "§7Map: §f" + mapName,
                "",
                "§aClique pour rejoindre !"
            ));
        }

        // With no sessions the size is 27, so slot 13 lies in the middle row above the buttons.
        // The listener ignores this barrier because it is not an ender pearl.
        if (sessions.isEmpty()) {
            inv.setItem(13, item(Material.BARRIER, "§7Aucune session",
                "§7Crée la tienne ou utilise",
                "§e/cw join <code>"));
        }

        inv.setItem(size - 5, item(Material.ARROW, "§c§lRetour", "§7Retour aux maps"));
        player.openInventory(inv);
    }

    /**
     * If getItemMeta returns null, the item is returned without a name or lore.
     */
    private static ItemStack item(Material mat, String name, String... lore) {
        ItemStack i = new ItemStack(mat);
        ItemMeta meta = i.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(lore));
            i.setItemMeta(meta);
        }
        return i;
    }
}
