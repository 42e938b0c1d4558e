// Stand-in for the Minecraft server's Bukkit API, not the real thing: a chest-like inventory.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    protected final ItemStack[] items;
    final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }

    /**
     * Entries past the size are ignored here; Bukkit throws IllegalArgumentException when the
     * array is longer than the inventory.
     */
    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) items[i] = i < contents.length ? contents[i] : null;
    }

    public void clear() { java.util.Arrays.fill(items, null); }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack add = stacks[n].clone();
            int max = add.getType().getMaxStackSize();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < items.length && add.getAmount() > 0; i++) {
                    ItemStack it = items[i];
                    if (pass == 0 ? it == null || !it.isSimilar(add) : it != null) continue;
                    int put = Math.min(add.getAmount(), pass == 0 ? max - it.getAmount() : max);
                    if (put <= 0) continue;
                    if (pass == 0) it.setAmount(it.getAmount() + put);
                    else { items[i] = add.clone(); items[i].setAmount(put); }
                    add.setAmount(add.getAmount() - put);
                }
            }
            if (add.getAmount() > 0) left.put(n, add);
        }
        return left;
    }
}
