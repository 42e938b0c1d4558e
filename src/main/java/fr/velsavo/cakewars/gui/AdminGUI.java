/*
 * Builds the two admin chest menus: a list of every arena with create, save and back buttons on
 * the bottom row, and a detail view for one arena showing which of its locations are set.
 * GUIListener recognises these menus only by their titles, and it finds the clicked arena by
 * reading the "ID: " lore line written on each arena item. Nothing is stored between calls, so
 * each open rebuilds the menu from the arena manager's current data. The item helper builds every
 * item, and check wraps it to show a set or missing marker.
 */
package fr.velsavo.cakewars.gui;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.arena.Arena;

import java.util.Arrays;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI d'administration — gestion des arènes.
 * Clic gauche sur une arène la toggle enabled/disabled, clic droit ouvre les détails.
 */
public class AdminGUI {

    /**
     * GUIListener compares the open view's title against this exact string, so editing it changes
     * which clicks are handled.
     */
    public static final String TITLE              = "§c§lCakeWars §8- Admin";
    /**
     * The listener matches detail views with startsWith, so any title that begins with this prefix
     * is handled as an arena detail view.
     */
    public static final String ARENA_TITLE_PREFIX = "§c§lArène: §e";  // +arenaId

    public static void open(Player player) {
        Collection<Arena> arenas = CakeWarsPlugin.getInstance().getArenaManager().getAllArenas();
        // Gives the rows needed for the arenas plus one button row, with at least 36 slots. For
        // example, 20 arenas gives (2+1)*9+9 = 36, and 30 arenas gives (3+1)*9+9 = 45.
        int size = Math.max(36, ((arenas.size() / 9) + 1) * 9 + 9);
        // Bukkit chest inventories cannot exceed 6 rows, so 45 or more arenas is capped at 54, and
        // the first 45 are shown above the buttons.
        if (size > 54) size = 54;

        Inventory inv = Bukkit.createInventory(null, size, TITLE);

        int slot = 0;
        for (Arena arena : arenas) {
            // The last row is kept for the buttons, so filling stops at its first slot.
            if (slot >= size - 9) break;
            // The colour shows whether the arena is ready, not its state.
            Material mat = arena.isReady() ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
            // This switch expression has no default, so any new ArenaState constant needs its own
            // case here or the code will not compile.
            String stateStr = switch (arena.getState()) {
                case DISABLED  -> "§8DISABLED";
                case WAITING   -> "§aWAITING";
                case STARTING  -> "§eSTARTING";
                case PLAYING   -> "§cPLAYING";
                case ENDING    -> "§6ENDING";
                case RESETTING -> "§dRESETTING";
            };

            // The "§7ID: " lore line is what GUIListener parses to find the arena, so it must keep
            // that form.
            inv.setItem(slot++, item(mat, "§e§l" + arena.getDisplayName() + " §7(" + arena.getId() + ")",
                "§7ID: " + arena.getId(),
                "§7État: " + stateStr,
                "§7Prêt: " + (arena.isReady() ? "§a✓" : "§c✗"),
                "§7Diamond gens: §e" + arena.getDiamondGenerators().size(),
                "",
                "§aClique gauche §7→ Toggle ON/OFF",
                "§eClique droit §7→ Détails"
            ));
        }

        // Bouton créer nouvelle arène (input via GUIListener + chat)
        inv.setItem(size - 9, item(Material.EMERALD, "§a§lNouvelle arène",
            "§7Tape le nom dans le chat", "§7après avoir cliqué"));

        // Bouton sauvegarder
        inv.setItem(size - 5, item(Material.CHEST, "§6§lSauvegarder",
            "§7Sauvegarde toutes les arènes"));

        // Retour
        inv.setItem(size - 1, item(Material.ARROW, "§c§lRetour", "§7Retour au menu"));

        player.openInventory(inv);
    }

    public static void openArenaDetail(Player player, Arena arena) {
        // The listener only reacts to the back arrow here; every other item in this view is for
        // display only.
        Inventory inv = Bukkit.createInventory(null, 36, ARENA_TITLE_PREFIX + arena.getId());

        // Slots 10 to 16 fill the second row with one set or missing marker for each required
        // location.
        inv.setItem(10, check("spawn1",          arena.getSpawn1() != null));
        inv.setItem(11, check("spawn2",          arena.getSpawn2() != null));
        inv.setItem(12, check("cake1",           arena.getCake1() != null));
        inv.setItem(13, check("cake2",           arena.getCake2() != null));
        inv.setItem(14, check("gen1 (fer)",      arena.getGenerator1() != null));
        inv.setItem(15, check("gen2 (fer)",      arena.getGenerator2() != null));
        inv.setItem(16, check("lobby",           arena.getLobbySpawn() != null));

        inv.setItem(19, item(Material.DIAMOND,
            "§bDiamond gens: §e" + arena.getDiamondGenerators().size(),
            "§7Utilise /cw set " + arena.getId() + " diamond"));

        inv.setItem(21, item(Material.NAME_TAG, "§eNom: §f" + arena.getDisplayName(),
            "§7/cw setname " + arena.getId() + " <nom>"));

        inv.setItem(23, item(arena.getIcon(), "§eIcône: §f" + arena.getIcon().name(),
            "§7/cw seticon " + arena.getId() + " <material>"));

        inv.setItem(31, item(Material.ARROW, "§c§lRetour", "§7Retour admin"));

        player.openInventory(inv);
    }

    /**
     * Turns a boolean into a lime or red dye whose name starts with a tick or a cross.
     */
    private static ItemStack check(String name, boolean ok) {
        Material mat = ok ? Material.LIME_DYE : Material.RED_DYE;
        return item(mat, (ok ? "§a✓ " : "§c✗ ") + name,
            ok ? "§aConfiguré" : "§cManquant");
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
