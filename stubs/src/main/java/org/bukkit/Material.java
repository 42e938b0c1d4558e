// Stand-in for the Minecraft server's Bukkit API, not the real thing: the materials that the plugin
// and its config.yml name.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Cake;

public enum Material {
    AIR, STONE, CAKE, WHITE_WOOL, OAK_PLANKS, END_STONE, OBSIDIAN,
    ARROW, BARRIER, BOOK, CHEST, COMMAND_BLOCK, DIAMOND, EMERALD, ENDER_EYE, ENDER_PEARL, IRON_INGOT, MAP,
    NAME_TAG, LIME_CONCRETE, RED_CONCRETE, LIME_DYE, RED_DYE, GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, DIAMOND_SWORD,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS;

    /** Swords and armour do not stack; everything else stacks to 64. */
    public int getMaxStackSize() {
        // In Minecraft ender pearls stack to 16 and cake to 1.
        return name().matches(".*_(SWORD|HELMET|CHESTPLATE|LEGGINGS|BOOTS)") ? 1 : 64;
    }

    public BlockData createBlockData() { return this == CAKE ? new Cake() : new BlockData(this); }
}
