// Stand-in for the Minecraft server's Bukkit API, not the real thing: a value a plugin attaches to a player.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue {

    private final Plugin owner;
    private final Object value;

    public FixedMetadataValue(Plugin owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    public Plugin getOwningPlugin() { return owner; }
    public Object value() { return value; }
}
