// Stand-in for the Minecraft server's Bukkit API, not the real thing: something with a place in a
// world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    protected Location location;

    public Entity(Location location) { this.location = location; }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void remove() { getWorld().removeEntity(this); }
}
