/*
 * Gives players unbreakable swords and armor ranked by material tier, from 0 for wood or leather
 * up to 3 for diamond. giveSword clears every sword of equal or lower tier before placing the new
 * one. equipArmor picks the armor slot from the material name's suffix and fills it only when the
 * slot is empty or holds a lower tier.
 */
package fr.velsavo.cakewars.utils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class AutoEquip {

    /**
     * Only these four materials count as swords in giveSword's inventory scan.
     */
    private static final Map<Material, Integer> SWORD_TIERS = Map.of(
        Material.WOODEN_SWORD, 0,
        Material.STONE_SWORD, 1,
        Material.IRON_SWORD, 2,
        Material.DIAMOND_SWORD, 3
    );

    /**
     * Filled once by the static block below with the four pieces of each armor material.
     */
    private static final Map<Material, Integer> ARMOR_TIERS = new HashMap<>();

    static {
        for (Material m : new Material[]{Material.LEATHER_HELMET, Material.LEATHER_CHESTPLATE, Material.LEATHER_LEGGINGS, Material.LEATHER_BOOTS}) ARMOR_TIERS.put(m, 0);
        for (Material m : new Material[]{Material.CHAINMAIL_HELMET, Material.CHAINMAIL_CHESTPLATE, Material.CHAINMAIL_LEGGINGS, Material.CHAINMAIL_BOOTS}) ARMOR_TIERS.put(m, 1);
        for (Material m : new Material[]{Material.IRON_HELMET, Material.IRON_CHESTPLATE, Material.IRON_LEGGINGS, Material.IRON_BOOTS}) ARMOR_TIERS.put(m, 2);
        for (Material m : new Material[]{Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS}) ARMOR_TIERS.put(m, 3);
    }

    /**
     * Any unranked material reads as -1, so an equipped piece outside the table is outranked even
     * by leather (-1 < 0).
     */
    public static int getArmorTier(Material mat) { return ARMOR_TIERS.getOrDefault(mat, -1); }

    /**
     * Changes and returns the same stack; a stack whose meta is null comes back unchanged.
     */
    public static ItemStack makeUnbreakable(ItemStack item) {
        if (item == null) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) { meta.setUnbreakable(true); item.setItemMeta(meta); }
        return item;
    }

    /** Equipe une épée unbreakable dans le slot 0, remplace niveau inférieur ou égal. */
    public static void giveSword(Player player, Material swordMat) {
        // An unranked material counts as tier 0, so it still clears wooden swords.
        int newTier = SWORD_TIERS.getOrDefault(swordMat, 0);
        PlayerInventory inv = player.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (it != null && SWORD_TIERS.containsKey(it.getType())) {
                int tier = SWORD_TIERS.get(it.getType());
                // Equal tiers are removed too, so a second iron sword (2 <= 2) leaves one iron
                // sword, not two.
                if (tier <= newTier) inv.setItem(i, null);
            }
        }
        // Slot 0 is overwritten whatever it held, even when a better sword remains elsewhere,
        // unless the better sword is the one in slot 0: the new sword then goes to a free slot.
        ItemStack held = inv.getItem(0), sword = makeUnbreakable(new ItemStack(swordMat, 1));
        if (held != null && SWORD_TIERS.containsKey(held.getType())) inv.addItem(sword); else inv.setItem(0, sword);
    }

    /** Equipe une armure en ne remplaçant que si le tier est meilleur. */
    public static void equipArmor(Player player, Material armorMat) {
        PlayerInventory inv = player.getInventory();
        // An unranked material gets -1, which beats no tier, so it only fills an empty slot.
        int newTier = getArmorTier(armorMat);
        // The slot is chosen by name suffix; a material matching none of the four is ignored.
        if (armorMat.name().endsWith("_HELMET")) {
            // Strict comparison: iron (2) over iron (2) changes nothing, while chainmail (1)
            // replaces leather (0).
            if (inv.getHelmet() == null || getArmorTier(inv.getHelmet().getType()) < newTier) inv.setHelmet(makeUnbreakable(new ItemStack(armorMat)));
        } else if (armorMat.name().endsWith("_CHESTPLATE")) {
            if (inv.getChestplate() == null || getArmorTier(inv.getChestplate().getType()) < newTier) inv.setChestplate(makeUnbreakable(new ItemStack(armorMat)));
        } else if (armorMat.name().endsWith("_LEGGINGS")) {
            if (inv.getLeggings() == null || getArmorTier(inv.getLeggings().getType()) < newTier) inv.setLeggings(makeUnbreakable(new ItemStack(armorMat)));
        } else if (armorMat.name().endsWith("_BOOTS")) {
            if (inv.getBoots() == null || getArmorTier(inv.getBoots().getType()) < newTier) inv.setBoots(makeUnbreakable(new ItemStack(armorMat)));
        }
    }
}
