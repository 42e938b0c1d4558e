/*
 * Bootstraps the plugin. On enable it stores a static instance, writes the default config and
 * builds the arena manager, which loads saved arenas. It then builds the matchmaking manager that
 * depends on it, wires the cw command and four event listeners. On disable it shuts the arena
 * manager down.
 */
package fr.velsavo.cakewars;

import fr.velsavo.cakewars.arena.ArenaManager;
import fr.velsavo.cakewars.commands.CakeWarsCommand;
import fr.velsavo.cakewars.gui.GUIListener;
import fr.velsavo.cakewars.listeners.GameListener;
import fr.velsavo.cakewars.listeners.PlayerConnectionListener;
import fr.velsavo.cakewars.listeners.ShopListener;
import fr.velsavo.cakewars.matchmaking.MatchmakingManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CakeWarsPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable, so anything built afterwards can reach this plugin through
     * getInstance; it is null before enable.
     */
    private static CakeWarsPlugin instance;
    private ArenaManager arenaManager;
    private MatchmakingManager matchmakingManager;

    @Override
    public void onEnable() {
        instance = this;

        // Save default files
        saveDefaultConfig();

        // Init managers
        arenaManager = new ArenaManager(this);
        matchmakingManager = new MatchmakingManager(this, arenaManager);

        // Register commands
        CakeWarsCommand cwCommand = new CakeWarsCommand(this);
        // getCommand returns null when the command is not declared in plugin.yml, so the executor
        // and tab completer are attached only when it exists.
        PluginCommand cmd = getCommand("cw");
        if (cmd != null) {
            cmd.setExecutor(cwCommand);
            cmd.setTabCompleter(cwCommand);
        }

        // Register listeners
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new GameListener(this), this);
        pm.registerEvents(new PlayerConnectionListener(this), this);
        pm.registerEvents(new ShopListener(this), this);
        pm.registerEvents(new GUIListener(this), this);

        getLogger().info("§a[TrajCakeWars] v2.0.0 by ExampleStudio §7- Ready!");
    }

    @Override
    public void onDisable() {
        // This is null if onEnable stopped before the manager was built; otherwise shutdown ends
        // running games and saves arenas.
        if (arenaManager != null) {
            arenaManager.shutdown();
        }
    }

    public static CakeWarsPlugin getInstance() { return instance; }
    public ArenaManager getArenaManager() { return arenaManager; }
    public MatchmakingManager getMatchmakingManager() { return matchmakingManager; }
}
