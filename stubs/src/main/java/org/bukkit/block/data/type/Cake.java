// Stand-in for the Minecraft server's Bukkit API, not the real thing: a CAKE block's data, 0 bites
// when placed, at most 6.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Cake extends BlockData {

    private int bites;

    public Cake() { super(Material.CAKE); }

    public int getBites() { return bites; }
    public int getMaximumBites() { return 6; }

    public void setBites(int bites) {
        if (bites < 0 || bites > getMaximumBites()) throw new IllegalArgumentException("bites out of range: " + bites);
        this.bites = bites;
    }
}
