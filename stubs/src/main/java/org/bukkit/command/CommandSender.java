// Stand-in for the Minecraft server's Bukkit API, not the real thing.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}
