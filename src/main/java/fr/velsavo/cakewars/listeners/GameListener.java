/*
 * Routes Bukkit events to the GameInstance they belong to. Clicks and damage find the game through
 * the player's UUID, while breaks and places find it through the block's world, so any block
 * change in a match world reaches that match. A right-click on a block is only cancelled when
 * tryCakeEat reports it handled the click. Fatal damage never reaches the server: it is cancelled
 * and handed to handleFatalDamage. A terrain block's original state is recorded before the break
 * goes through.
 */
package fr.velsavo.cakewars.listeners;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.game.GameInstance;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Hands the events of a match to its GameInstance: cake bites, protected cakes, placed and broken
 * blocks, and fatal damage. Outside a match nothing is touched.
 */
public class GameListener implements Listener {

    /**
     * The arena manager reached through this is asked for the game on every event.
     */
    private final CakeWarsPlugin plugin;

    public GameListener(CakeWarsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Left clicks and clicks in the air are never bites.
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK || e.getClickedBlock() == null) return;
        GameInstance game = plugin.getArenaManager().getGameByPlayer(e.getPlayer().getUniqueId());
        // Cancelled when the game handled the click, so the server itself eats nothing.
        if (game != null && game.tryCakeEat(e.getPlayer(), e.getClickedBlock().getLocation())) e.setCancelled(true);
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        GameInstance game = plugin.getArenaManager().getGameByWorld(e.getBlock().getWorld());
        if (game == null) return;
        Location loc = e.getBlock().getLocation();
        // A protected block is cancelled before anything is saved, so it stays in place and leaves
        // no record.
        if (game.isProtectedBlock(loc)) { e.setCancelled(true); return; }
        // Blocks placed during the match are skipped, since onPlace has already recorded them as
        // player-placed.
        if (!game.isPlayerPlacedBlock(loc)) game.saveOriginalBlock(loc);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        GameInstance game = plugin.getArenaManager().getGameByWorld(e.getBlock().getWorld());
        // After this, isPlayerPlacedBlock is true for the location, and a later break of it skips
        // saveOriginalBlock.
        if (game != null) game.onBlockPlace(e.getBlock().getLocation());
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        GameInstance game = plugin.getArenaManager().getGameByPlayer(p.getUniqueId());
        // Fatal means health minus final damage at or below zero. For example, 20 health and 5
        // damage leaves 15 and passes through, while 15 health and 100 damage gives -85 and the
        // game takes over.
        if (game == null || p.getHealth() - e.getFinalDamage() > 0) return;
        e.setCancelled(true);
        game.handleFatalDamage(p.getUniqueId());
    }
}
