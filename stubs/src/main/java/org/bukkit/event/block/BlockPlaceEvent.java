// Stand-in for the Minecraft server's Bukkit API, not the real thing: a player has placed a block; cancelled,
// the block goes back to what it was.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {

    private final Block block;
    private final Player player;

    public BlockPlaceEvent(Block block, Player player) { this.block = block; this.player = player; }

    public Block getBlock() { return block; }
    public Player getPlayer() { return player; }
}
