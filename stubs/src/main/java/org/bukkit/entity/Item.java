// Stand-in for the Minecraft server's Bukkit API, not the real thing: a dropped item stack.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private final ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(location);
        this.stack = stack;
    }

    /** The stack on the ground itself, not a copy. */
    public ItemStack getItemStack() { return stack; }
}
