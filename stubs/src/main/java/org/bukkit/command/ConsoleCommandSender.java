// Stand-in for the Minecraft server's Bukkit API, not the real thing: the server console, which has every
// permission; messages to it are logged.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(String message) { Bukkit.getLogger().info(message); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
