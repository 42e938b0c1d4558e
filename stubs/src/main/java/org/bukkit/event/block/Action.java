// Stand-in for the Minecraft server's Bukkit API, not the real thing: how a player interacts.
package org.bukkit.event.block;

/**
 * Bukkit also has left-click and physical actions.
 */
public enum Action { RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR }
