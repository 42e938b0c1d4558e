// Stand-in for the Minecraft server's Bukkit API, not the real thing: the base of every event; the stand-in
// keeps the cancelled flag here for all of them.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
