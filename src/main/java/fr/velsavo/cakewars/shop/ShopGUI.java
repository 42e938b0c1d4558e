/*
 * Builds chest menus for the two shops from the "items-shop" and "blocks-shop" config sections and
 * carries out purchases when a slot is clicked. Opening and click handling each read the config on
 * their own. A click is tied to a shop only by matching the inventory title against each shop's
 * coloured title, and to an item only by its configured slot. A purchase checks the player's
 * currency count, removes that currency, then hands out the goods according to the item type
 * through AutoEquip. isShopInventory uses the same title test, so renaming a shop in config
 * changes what counts as a shop menu.
 */
package fr.velsavo.cakewars.shop;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.utils.AutoEquip;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * ShopGUI — charge les items depuis config.yml pour les deux magasins.
 * Typage des items :
 *   "normal"      → { type: "normal", material: DIAMOND_SWORD }
 *   "sword"       → { type: "sword", material: DIAMOND_SWORD }
 *   "armor-set"   → { type: "armor-set", chest: X, legs: Y }
 *   "armor-piece" → { type: "armor-piece", material: X }
 *   "block"       → { type: "block", material: X, amount: 16 }
 */
public class ShopGUI {

    /** The title of a shop whose config has none; opening and click handling must agree on it. */
    private static final String DEFAULT_TITLE = "§d§lShop";

    public static void openItemShop(Player player) {
        openShop(player, "items-shop");
    }

    public static void openBlockShop(Player player) {
        openShop(player, "blocks-shop");
    }

    private static void openShop(Player player, String configKey) {
        var config = CakeWarsPlugin.getInstance().getConfig();
        String title = color(config.getString(configKey + ".title", DEFAULT_TITLE));
        // Defaults to 27; Bukkit requires chest inventory sizes to be a multiple of 9.
        int size = config.getInt(configKey + ".size", 27);

        Inventory inv = Bukkit.createInventory(null, size, title);

        var section = config.getConfigurationSection(configKey + ".items");
        // With no items section the method returns before opening, so the player sees no menu at
        // all.
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            var item = section.getConfigurationSection(key);
            if (item == null) continue;

            // Defaults to slot 0; if two items share a slot, the later one overwrites the earlier
            // in the display, while handleClick takes whichever comes first in key order.
            int slot = item.getInt("slot", 0);
            // Armor-set shows chest as icon
            String matStr;
            String type = item.getString("type", "normal");
            if (type.equals("armor-set")) {
                matStr = item.getString("chest", "IRON_CHESTPLATE");
            } else {
                matStr = item.getString("material", "STONE");
            }
            Material mat = parseMat(matStr);
            String name  = color(item.getString("name", key));
            int price    = item.getInt("price", 1);
            Material cur = parseMat(item.getString("currency", "IRON_INGOT"));
            // Any currency other than DIAMOND is labelled as iron in the lore.
            String curName = cur == Material.DIAMOND ? "§bDiamant(s)" : "§fFer";

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add("§7Prix: §e" + price + " " + curName);

            if (item.contains("lore")) {
                for (String l : item.getStringList("lore")) {
                    lore.add(color(l));
                }
            }

            // Affiche la quantité (sauf pour les armor-set)
            int amount = item.getInt("amount", 1);
            // An amount of 1 is not shown; armor sets never show an amount.
            if (amount > 1 && !type.equals("armor-set")) {
                lore.add("§7Quantité: §f" + amount);
            }

            lore.add("");
            lore.add("§aClique pour acheter !");

            ItemStack display = new ItemStack(mat);
            ItemMeta meta = display.getItemMeta();
            // getItemMeta returns null for AIR, in which case the icon is set without a name or
            // lore.
            if (meta != null) {
                meta.setDisplayName(name);
                meta.setLore(lore);
                display.setItemMeta(meta);
            }
            inv.setItem(slot, display);
        }

        player.openInventory(inv);
    }

    public static void handleClick(Player player, int slot, String inventoryTitle) {
        var config = CakeWarsPlugin.getInstance().getConfig();

        String configKey = null;
        // Shops are tried in the order items-shop then blocks-shop, so if both resolve to the same
        // title (for example both falling back to DEFAULT_TITLE), every click goes to the item
        // shop.
        for (String key : new String[]{"items-shop", "blocks-shop"}) {
            String title = color(config.getString(key + ".title", DEFAULT_TITLE));
            if (inventoryTitle.equals(title)) { configKey = key; break; }
        }
        if (configKey == null) return;

        var section = config.getConfigurationSection(configKey + ".items");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            var item = section.getConfigurationSection(key);
            if (item == null) continue;
            // getInt("slot") defaults to 0, matching the default used when the menu was built.
            if (item.getInt("slot") != slot) continue;

            String type = item.getString("type", "normal");
            int price    = item.getInt("price", 1);
            Material cur = parseMat(item.getString("currency", "IRON_INGOT"));

            // Checking the full price before removing anything means removeItems is always able to
            // take the whole amount.
            if (!hasEnough(player, cur, price)) {
                String cName = cur == Material.DIAMOND ? "diamants" : "fer";
                player.sendMessage(prefix() + "§cPas assez de " + cName + " ! (besoin de " + price + ")");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                return;
            }

            removeItems(player, cur, price);

            // Only "sword", "armor-set" and "armor-piece" get special handling; "normal", "block"
            // and any unknown type all fall through to the default.
            switch (type) {
                case "sword" -> {
                    Material swordMat = parseMat(item.getString("material"));
                    AutoEquip.giveSword(player, swordMat);
                }
                case "armor-set" -> {
                    Material chest = parseMat(item.getString("chest"));
                    Material legs  = parseMat(item.getString("legs"));
                    AutoEquip.equipArmor(player, chest);
                    AutoEquip.equipArmor(player, legs);
                }
                case "armor-piece" -> {
                    Material armor = parseMat(item.getString("material"));
                    AutoEquip.equipArmor(player, armor);
                }
                default -> {
                    // Block shop : respecte amount depuis la config
                    int amount = item.getInt("amount", 1);
                    Material blockMat = parseMat(item.getString("material"));
                    // amount defaults to 1 here, as it does for the lore shown in openShop.
                    ItemStack blocks = AutoEquip.makeUnbreakable(new ItemStack(blockMat, amount));
                    player.getInventory().addItem(blocks);
                }
            }

            player.sendMessage(prefix() + "§aAchat réussi !");
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);
            return;
        }
    }

    public static boolean isShopInventory(String title) {
        var config = CakeWarsPlugin.getInstance().getConfig();
        for (String key : new String[]{"items-shop", "blocks-shop"}) {
            String t = color(config.getString(key + ".title", DEFAULT_TITLE));
            if (title.equals(t)) return true;
        }
        return false;
    }

    private static boolean hasEnough(Player player, Material material, int amount) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) count += item.getAmount();
        }
        return count >= amount;
    }

    private static void removeItems(Player player, Material material, int amount) {
        int remaining = amount;
        // Walks slots in order. Example: a price of 5 with stacks of 3 and 4 clears the first
        // stack (remaining 2), then reduces the second to 2.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item == null || item.getType() != material) continue;
            if (item.getAmount() <= remaining) {
                remaining -= item.getAmount();
                player.getInventory().setItem(i, null);
            } else {
                item.setAmount(item.getAmount() - remaining);
                remaining = 0;
            }
            if (remaining <= 0) break;
        }
    }

    private static Material parseMat(String s) {
        // An unknown or null name (valueOf(null) throws a NullPointerException, which is caught
        // here) becomes STONE.
        try { return Material.valueOf(s); } catch (Exception e) { return Material.STONE; }
    }

    private static String color(String s) {
        // A null string becomes the empty string so the title comparisons never face null.
        return s == null ? "" : s.replace('&', '§');
    }

    private static String prefix() {
        return color(CakeWarsPlugin.getInstance().getConfig().getString("settings.prefix", "&d&lCakeWars &r"));
    }
}
