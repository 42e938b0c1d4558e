// Stand-in for the Minecraft server's Bukkit API, not the real thing: damage about to be taken; cancelled, the
// health stays.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {

    private final Entity entity;
    private final double damage;

    public EntityDamageEvent(Entity entity, double damage) { this.entity = entity; this.damage = damage; }

    public Entity getEntity() { return entity; }
    /** The stand-in has no armour reduction: the damage as dealt. */
    public double getFinalDamage() { return damage; }
}
