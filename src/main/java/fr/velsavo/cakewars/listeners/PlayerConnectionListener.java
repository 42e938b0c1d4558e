package fr.velsavo.cakewars.listeners;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.game.GameInstance;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A player who disconnects leaves every queue and the private session they host, and forfeits
 * their match with their own inventory given back.
 */
public class PlayerConnectionListener implements Listener {

    private final CakeWarsPlugin plugin;

    public PlayerConnectionListener(CakeWarsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        // Runs before the match lookup and whether or not the player is queued or in a match.
        plugin.getMatchmakingManager().removeFromQueue(uuid);
        GameInstance game = plugin.getArenaManager().getGameByPlayer(uuid);
        // onPlayerQuit runs first, then the inventory is restored to the leaving player.
        if (game != null) { game.onPlayerQuit(uuid); game.restoreInventory(e.getPlayer()); }
    }
}
