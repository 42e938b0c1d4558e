// Stand-in for the Minecraft server's Bukkit API, not the real thing: who clicks in an inventory.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends Entity {

    public HumanEntity(Location location) { super(location); }
}
