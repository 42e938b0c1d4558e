/*
 * Sends each inventory click to the matching menu action, chosen by the open view's title, and
 * turns one chat line into an arena creation. Every recognised menu cancels the click, so items
 * cannot be taken out. Arena ids are read back from the "ID: " lore line that the menus write, and
 * session codes are read from the ender pearl's display name. awaitingArenaName links the two
 * handlers: the admin emerald click adds the player, and that player's next chat message removes
 * them and creates the arena.
 */
package fr.velsavo.cakewars.gui;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.arena.Arena;
import fr.velsavo.cakewars.arena.ArenaState;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

public class GUIListener implements Listener {

    private final CakeWarsPlugin plugin;
    /**
     * A player stays in this set from the emerald click until their next chat message.
     */
    public static final Set<UUID> awaitingArenaName = new HashSet<>();

    public GUIListener(CakeWarsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Clicks from non-player entities are ignored.
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();
        ItemStack item = e.getCurrentItem();
        // Clicks on empty slots return here, before any of the menu checks below run.
        if (item == null || item.getType() == Material.AIR) return;

        // ── Menu principal ─────────────────────────────────────────────────────
        if (title.equals(MainMenuGUI.TITLE)) {
            e.setCancelled(true);
            // The raw slot numbers must match the positions used in MainMenuGUI. Slots in the
            // player's own inventory have higher raw numbers, so they match no case.
            switch (e.getRawSlot()) {
                case 11 -> {
                    // Jouer — matchmaking automatique
                    player.closeInventory();
                    plugin.getMatchmakingManager().joinPublicQueue(player);
                }
                case 13 -> MapSelectGUI.openMapSelect(player);
                case 15 -> {
                    // The permission is checked here as well as when the menu is built.
                    if (player.hasPermission("cakewars.admin"))
                        AdminGUI.open(player);
                }
            }
            return;
        }

        // ── Sélection de map ───────────────────────────────────────────────────
        if (title.equals(MapSelectGUI.TITLE)) {
            e.setCancelled(true);
            if (item.getType() == Material.ARROW) { MainMenuGUI.open(player); return; }
            if (item.getType() == Material.ENDER_EYE) { MapSelectGUI.openSessions(player); return; }

            // Trouver l'id de l'arène depuis le lore
            String arenaId = getArenaIdFromItem(item);
            if (arenaId != null) {
                player.closeInventory();
                plugin.getMatchmakingManager().joinMapQueue(player, arenaId);
            }
            return;
        }

        // ── Partie privée — choix de map ───────────────────────────────────────
        if (title.equals(MapSelectGUI.PRIVATE_TITLE)) {
            e.setCancelled(true);
            if (item.getType() == Material.ARROW) { MainMenuGUI.open(player); return; }
            String arenaId = getArenaIdFromItem(item);
            if (arenaId != null) {
                player.closeInventory();
                plugin.getMatchmakingManager().createPrivateSession(player, arenaId);
            }
            return;
        }

        // ── Sessions publiques ─────────────────────────────────────────────────
        if (title.equals(MapSelectGUI.SESSIONS_TITLE)) {
            e.setCancelled(true);
            if (item.getType() == Material.ARROW) { MapSelectGUI.openMapSelect(player); return; }
            if (item.getType() == Material.ENDER_PEARL && item.hasItemMeta()) {
                // Le code est dans le nom
                String code = item.getItemMeta().getDisplayName()
                        .replaceAll("§[a-fk-or0-9]", "");
                player.closeInventory();
                plugin.getMatchmakingManager().joinPrivateSession(player, code);
            }
            return;
        }

        if (title.equals(AdminGUI.TITLE)) {
            e.setCancelled(true);
            if (item.getType() == Material.ARROW) { MainMenuGUI.open(player); return; }
            if (item.getType() == Material.EMERALD) {
                // Créer une arène via input chat
                player.closeInventory();
                player.sendMessage("§d§l[CakeWars] §eTape le nom de la nouvelle arène dans le chat :");
                // The player's next chat message is taken by onChat as the arena name.
                awaitingArenaName.add(player.getUniqueId());
                return;
            }
            if (item.getType() == Material.CHEST) {
                plugin.getArenaManager().saveArenas();
                player.sendMessage("§d§l[CakeWars] §aSauvegardé !");
                return;
            }

            String arenaId = getArenaIdFromItem(item);
            if (arenaId != null) {
                Arena arena = plugin.getArenaManager().getArena(arenaId);
                if (arena == null) return;
                // Left click switches only between WAITING and DISABLED, and leaving DISABLED
                // needs isReady; in every case the list is reopened so it shows the current state.
                if (e.isLeftClick()) {
                    // Toggle enabled/disabled
                    if (arena.getState() == ArenaState.WAITING) {
                        arena.setState(ArenaState.DISABLED);
                    } else if (arena.getState() == ArenaState.DISABLED && arena.isReady()) {
                        arena.setState(ArenaState.WAITING);
                    } else {
                        player.sendMessage("§d§l[CakeWars] §cL'arène n'est pas prête ou est en jeu.");
                    }
                    AdminGUI.open(player); // rafraîchir
                } else if (e.isRightClick()) {
                    AdminGUI.openArenaDetail(player, arena);
                }
            }
            return;
        }

        // Every click in the detail view is cancelled, and only the back arrow does anything.
        if (title.startsWith(AdminGUI.ARENA_TITLE_PREFIX)) {
            e.setCancelled(true);
            if (item.getType() == Material.ARROW) AdminGUI.open(player);
        }
    }

    /**
     * The line typed after "Nouvelle arène" becomes the new arena's id, created as /cw create does
     * it; chat arrives off the server thread, so the command runs on the next tick.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        // remove returns true only when the player was waiting, so each emerald click consumes
        // exactly one message.
        if (!awaitingArenaName.remove(e.getPlayer().getUniqueId())) return;
        e.setCancelled(true);
        // The message is trimmed, so "  arena1 " runs "cw create arena1". The command runs as the
        // player, so their own permissions apply.
        Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(e.getPlayer(), "cw create " + e.getMessage().trim()));
    }

    /** Extrait l'arenaId depuis le lore "ID: xxx" d'un item. */
    private String getArenaIdFromItem(ItemStack item) {
        // Items without meta or lore, such as the buttons, give null.
        if (!item.hasItemMeta() || !item.getItemMeta().hasLore()) return null;
        for (String line : item.getItemMeta().getLore()) {
            if (line.contains("ID: ")) {
                // Takes the first lore line that contains "ID: ", removes the colour codes and the
                // label, so "§7ID: arena1" gives "arena1".
                return line.replaceAll("§[a-fk-or0-9]", "").replace("ID: ", "").trim();
            }
        }
        return null;
    }
}
