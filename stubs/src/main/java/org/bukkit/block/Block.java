// Stand-in for the Minecraft server's Bukkit API, not the real thing: one block of a world, held in
// memory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {

    private final World world;
    private final int x, y, z;
    private BlockData data;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world; this.x = x; this.y = y; this.z = z;
        this.data = type.createBlockData();
    }

    public World getWorld() { return world; }
    public Material getType() { return data.getMaterial(); }
    public void setType(Material type) { data = type.createBlockData(); }
    /** A copy: changes reach the block through setBlockData. */
    public BlockData getBlockData() { return data.clone(); }
    public void setBlockData(BlockData data) { this.data = data.clone(); }
    public Location getLocation() { return new Location(world, x, y, z); }
}
