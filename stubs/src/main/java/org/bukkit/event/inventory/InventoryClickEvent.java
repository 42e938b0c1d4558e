// Stand-in for the Minecraft server's Bukkit API, not the real thing: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final int slot;
    private final boolean right;

    public InventoryClickEvent(InventoryView view, int slot, boolean right) {
        this.view = view; this.slot = slot; this.right = right;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public ItemStack getCurrentItem() { return view.getTopInventory().getItem(slot); }
    public int getSlot() { return slot; }
    /** The slot in the whole view: the stand-in only clicks the top inventory, so it is getSlot(). */
    public int getRawSlot() { return slot; }
    public boolean isLeftClick() { return !right; }
    public boolean isRightClick() { return right; }
}
