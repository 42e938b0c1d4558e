// Stand-in for the Minecraft server's Bukkit API, not the real thing.
package org.bukkit;

/**
 * Bukkit also has CREATIVE.
 */
public enum GameMode { SURVIVAL, ADVENTURE, SPECTATOR }
