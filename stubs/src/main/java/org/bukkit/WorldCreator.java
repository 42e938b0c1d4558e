// Stand-in for the Minecraft server's Bukkit API, not the real thing: loads a world folder.
package org.bukkit;

public class WorldCreator {

    private final String name;

    public WorldCreator(String name) { this.name = name; }

    /**
     * Both settings are ignored here.
     */
    public WorldCreator environment(World.Environment environment) { return this; }
    public WorldCreator generateStructures(boolean generate) { return this; }

    /** Loads the folder of this name in the world container, making it when absent. */
    public World createWorld() { return Bukkit.getServer().loadWorld(name); }
}
