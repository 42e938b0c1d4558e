// Stand-in for the Minecraft server's Bukkit API, not the real thing: an item's name, lore and
// unbreakable flag.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private boolean unbreakable;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public List<String> getLore() { return lore != null ? new ArrayList<>(lore) : null; }
    public void setLore(List<String> lore) { this.lore = lore != null ? new ArrayList<>(lore) : null; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public boolean isUnbreakable() { return unbreakable; }
    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    @Override public ItemMeta clone() {
        ItemMeta c = new ItemMeta();
        c.displayName = displayName;
        c.setLore(lore);
        c.unbreakable = unbreakable;
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && m.unbreakable == unbreakable;
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, unbreakable); }
}
