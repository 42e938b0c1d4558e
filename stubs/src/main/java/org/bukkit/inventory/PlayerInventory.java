// Stand-in for the Minecraft server's Bukkit API, not the real thing: 36 slots (0-8 the hotbar),
// four armour slots and the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    /** Boots, leggings, chestplate, helmet, as getArmorContents orders them. */
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    /**
     * Bukkit's player inventory has size 41, armour and off hand included.
     */
    public PlayerInventory() { super(36, "Inventory"); }

    public ItemStack[] getArmorContents() { return armor.clone(); }

    /** null clears the armour. */
    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) armor[i] = items != null && i < items.length ? items[i] : null;
    }

    public ItemStack getItemInOffHand() { return offHand != null ? offHand : new ItemStack(Material.AIR); }
    public void setItemInOffHand(ItemStack item) { offHand = item; }

    @Override public void clear() {
        super.clear();
        setArmorContents(null);
        offHand = null;
    }

    public ItemStack getBoots() { return armor[0]; }
    public ItemStack getLeggings() { return armor[1]; }
    public ItemStack getChestplate() { return armor[2]; }
    public ItemStack getHelmet() { return armor[3]; }
    public void setBoots(ItemStack item) { armor[0] = item; }
    public void setLeggings(ItemStack item) { armor[1] = item; }
    public void setChestplate(ItemStack item) { armor[2] = item; }
    public void setHelmet(ItemStack item) { armor[3] = item; }
}
