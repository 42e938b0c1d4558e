/*
 * Opens a 27-slot main menu with play at slot 11, map choice at 13, admin at 15 for holders of
 * cakewars.admin, and stats at 22. GUIListener handles clicks by these exact raw slot numbers, so
 * moving an item also means changing the listener.
 */
package fr.velsavo.cakewars.gui;

import fr.velsavo.cakewars.CakeWarsPlugin;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MainMenuGUI {

    public static final String TITLE = "§d§lCakeWars §8- Menu";

    public static void open(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, TITLE);
        // The queue size is read once when the menu opens and does not update while the menu stays
        // open.
        int queueSize = CakeWarsPlugin.getInstance().getMatchmakingManager().getQueueSize();

        inv.setItem(11, item(Material.DIAMOND_SWORD,
            "§a§lJouer",
            "§7Matchmaking automatique",
            "§7Map aléatoire",
            "",
            "§e" + queueSize + " joueur(s) en attente",
            "",
            "§aClique pour jouer !"));

        inv.setItem(13, item(Material.MAP,
            "§6§lChoisir une map",
            "§7Sélectionne une map spécifique",
            "§7ou rejoins une session privée",
            "",
            "§aClique pour voir les maps !"));

        // Without the permission, slot 15 stays empty.
        if (player.hasPermission("cakewars.admin")) {
            inv.setItem(15, item(Material.COMMAND_BLOCK,
                "§c§lAdmin",
                "§7Gérer les arènes",
                "§7Configurer le plugin",
                "",
                "§aClique pour administrer !"));
        }

        // The listener has no case for slot 22, so clicking this item does nothing.
        inv.setItem(22, item(Material.BOOK, "§e§lStats", "§7Bientôt disponible !"));

        player.openInventory(inv);
    }

    /**
     * If getItemMeta returns null, the item is returned without a name or lore.
     */
    static ItemStack item(Material mat, String name, String... lore) {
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
