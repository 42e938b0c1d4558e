// Stand-in for the Minecraft server's Bukkit API, not the real thing: static access to the running
// stand-in Server.
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /**
     * Replaces any earlier server; Bukkit's throws once one is set.
     */
    static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static File getWorldContainer() { return server.getWorldContainer(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean unloadWorld(World world, boolean save) { return server.unloadWorld(world, save); }
    /**
     * Ignores holder; in Bukkit getHolder returns it.
     */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
