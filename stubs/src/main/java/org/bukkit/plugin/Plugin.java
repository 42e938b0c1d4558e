// Stand-in for the Minecraft server's Bukkit API, not the real thing.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
