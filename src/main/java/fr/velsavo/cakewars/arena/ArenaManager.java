/*
 * Keeps the registry of arenas keyed by id and the games running on them, and persists arena
 * layouts to arenas.yml in the plugin data folder. The constructor loads the file at once, giving
 * each arena WAITING or DISABLED by whether it is ready. startGame then marks an arena PLAYING and
 * registers its game, and endGame removes the game and returns the arena to WAITING. shutdown
 * force-ends every game before writing the file.
 */
package fr.velsavo.cakewars.arena;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.game.GameInstance;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages all arenas: loading, saving, finding available ones, lifecycle.
 */
public class ArenaManager {

    private final CakeWarsPlugin plugin;
    /**
     * Insertion order is kept, so iteration, saving and findAvailableArena follow load order, then
     * creation order.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();
    /**
     * Keyed by arena id, so each arena holds at most one running game at a time.
     */
    private final Map<String, GameInstance> activeGames = new HashMap<>();
    private final File arenasFile;

    public ArenaManager(CakeWarsPlugin plugin) {
        this.plugin = plugin;
        this.arenasFile = new File(plugin.getDataFolder(), "arenas.yml");
        loadArenas();
    }

    // === Arena CRUD ===

    public Arena createArena(String id) {
        // Replaces any arena already stored under the same id; the new one starts DISABLED.
        Arena arena = new Arena(id);
        arenas.put(id, arena);
        return arena;
    }

    public void deleteArena(String id) {
        // Removes only the in-memory entry; arenas.yml loses it at the next saveArenas.
        arenas.remove(id);
    }

    public Arena getArena(String id) {
        return arenas.get(id);
    }

    public Collection<Arena> getAllArenas() {
        // This is a live view of the map, so later creates and deletes show through it.
        return arenas.values();
    }

    public Set<String> getArenaIds() {
        return arenas.keySet();
    }

    /**
     * Finds a ready arena in WAITING state.
     */
    public Arena findAvailableArena() {
        // Returns the first ready WAITING arena in map order, or null when none qualifies.
        return arenas.values().stream()
                .filter(a -> a.getState() == ArenaState.WAITING && a.isReady())
                .findFirst()
                .orElse(null);
    }

    /**
     * Finds an available arena by specific ID in WAITING state.
     */
    public Arena findAvailableArena(String id) {
        Arena arena = arenas.get(id);
        if (arena != null && arena.getState() == ArenaState.WAITING && arena.isReady()) {
            return arena;
        }
        return null;
    }

    // === Game management ===

    public GameInstance startGame(Arena arena, UUID player1, UUID player2) {
        // The arena is marked PLAYING before the game starts, so findAvailableArena skips it. The
        // game is stored before start(), so lookups by arena, player or world made during start
        // find it.
        arena.setState(ArenaState.PLAYING);
        GameInstance game = new GameInstance(plugin, arena, player1, player2);
        activeGames.put(arena.getId(), game);
        game.start();
        return game;
    }

    public GameInstance getGame(String arenaId) {
        return activeGames.get(arenaId);
    }

    public GameInstance getGameByPlayer(UUID uuid) {
        // A linear scan over running games returns the first whose hasPlayer accepts the uuid, or
        // null.
        return activeGames.values().stream()
                .filter(g -> g.hasPlayer(uuid))
                .findFirst().orElse(null);
    }

    public GameInstance getGameByWorld(World world) {
        if (world == null) return null;
        // Matches the world's name against the game's own world name, not against the arena's
        // saved locations.
        return activeGames.values().stream()
                .filter(g -> world.getName().equals(g.getGameWorldName()))
                .findFirst().orElse(null);
    }

    public void endGame(String arenaId) {
        // Because the entry is removed first, a second endGame for the same id finds no game and
        // stops nothing twice.
        GameInstance game = activeGames.remove(arenaId);
        if (game != null) game.stop();
        Arena arena = arenas.get(arenaId);
        if (arena != null) {
            // The reset right after this sets the state to WAITING, so the arena is at once
            // available again with both cakes restored.
            arena.setState(ArenaState.RESETTING);
            arena.reset();
        }
    }

    /**
     * Ends all active games and saves the arenas.
     */
    public void shutdown() {
        // Iterates a copy, so the loop stays valid even if forceEnd changes activeGames.
        for (GameInstance game : new ArrayList<>(activeGames.values())) {
            game.forceEnd("§cServeur en arrêt !");
        }
        activeGames.clear();
        saveArenas();
    }

    // === Persistence ===

    public void saveArenas() {
        YamlConfiguration config = new YamlConfiguration();
        for (Arena arena : arenas.values()) {
            String path = "arenas." + arena.getId();
            config.set(path + ".displayName", arena.getDisplayName());
            config.set(path + ".icon", arena.getIcon().name());
            config.set(path + ".template", arena.getTemplateName());

            saveLoc(config, path + ".spawn1", arena.getSpawn1());
            saveLoc(config, path + ".spawn2", arena.getSpawn2());
            saveLoc(config, path + ".cake1", arena.getCake1());
            saveLoc(config, path + ".cake2", arena.getCake2());
            saveLoc(config, path + ".shopItems1", arena.getShopItems1());
            saveLoc(config, path + ".shopItems2", arena.getShopItems2());
            saveLoc(config, path + ".shopBlocks1", arena.getShopBlocks1());
            saveLoc(config, path + ".shopBlocks2", arena.getShopBlocks2());
            saveLoc(config, path + ".gen1", arena.getGenerator1());
            saveLoc(config, path + ".gen2", arena.getGenerator2());
            saveLoc(config, path + ".lobby", arena.getLobbySpawn());

            // Diamond generators
            config.set(path + ".diamonds.count", arena.getDiamondGenerators().size());
            // Diamond generators are saved as numbered children plus a count; for example, two
            // generators give count 2 and the keys diamonds.0 and diamonds.1.
            for (int i = 0; i < arena.getDiamondGenerators().size(); i++) {
                saveLoc(config, path + ".diamonds." + i, arena.getDiamondGenerators().get(i));
            }
        }
        try {
            // The whole file is rebuilt from memory on each save, so arenas removed with
            // deleteArena disappear from it.
            config.save(arenasFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Save error: " + e.getMessage());
        }
    }

    public void loadArenas() {
        // With no file or no arenas section, the registry stays empty.
        if (!arenasFile.exists()) return;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(arenasFile);
        ConfigurationSection section = config.getConfigurationSection("arenas");
        if (section == null) return;

        for (String id : section.getKeys(false)) {
            Arena arena = new Arena(id);
            String path = "arenas." + id;

            arena.setDisplayName(config.getString(path + ".displayName", id));
            arena.setTemplateName(config.getString(path + ".template", id));
            try {
                // An unknown or missing material name makes valueOf throw, and the icon then falls
                // back to a cake.
                arena.setIcon(Material.valueOf(config.getString(path + ".icon", "CAKE")));
            } catch (Exception ignored) {
                arena.setIcon(Material.CAKE);
            }

            arena.setSpawn1(loadLoc(config, path + ".spawn1"));
            arena.setSpawn2(loadLoc(config, path + ".spawn2"));
            arena.setCake1(loadLoc(config, path + ".cake1"));
            arena.setCake2(loadLoc(config, path + ".cake2"));
            arena.setShopItems1(loadLoc(config, path + ".shopItems1"));
            arena.setShopItems2(loadLoc(config, path + ".shopItems2"));
            arena.setShopBlocks1(loadLoc(config, path + ".shopBlocks1"));
            arena.setShopBlocks2(loadLoc(config, path + ".shopBlocks2"));
            arena.setGenerator1(loadLoc(config, path + ".gen1"));
            arena.setGenerator2(loadLoc(config, path + ".gen2"));
            arena.setLobbySpawn(loadLoc(config, path + ".lobby"));

            // Diamond generators
            int count = config.getInt(path + ".diamonds.count", 0);
            for (int i = 0; i < count; i++) {
                Location loc = loadLoc(config, path + ".diamonds." + i);
                // Entries without a world are skipped, so a gap shortens the list and later
                // generators shift down one index.
                if (loc != null) arena.addDiamondGenerator(loc);
            }

            // State is not stored in the file; it is recomputed here from isReady.
            arena.setState(arena.isReady() ? ArenaState.WAITING : ArenaState.DISABLED);
            arenas.put(id, arena);
        }
        plugin.getLogger().info("Loaded " + arenas.size() + " arenas.");
    }

    private void saveLoc(YamlConfiguration config, String path, Location loc) {
        if (loc == null) return;
        // A location without a world is stored under the name "world", so loading still finds a
        // world key.
        config.set(path + ".world", loc.getWorld() != null ? loc.getWorld().getName() : "world");
        config.set(path + ".x", loc.getX());
        config.set(path + ".y", loc.getY());
        config.set(path + ".z", loc.getZ());
        config.set(path + ".yaw", loc.getYaw());
        config.set(path + ".pitch", loc.getPitch());
    }

    private Location loadLoc(YamlConfiguration config, String path) {
        String worldName = config.getString(path + ".world");
        // A missing world key means the location was never saved, so it loads as null.
        if (worldName == null) return null;
        World world = Bukkit.getWorld(worldName);
        // Fall back to the first loaded world when the saved one is missing
        if (world == null) world = Bukkit.getWorlds().get(0);
        return new Location(world,
                config.getDouble(path + ".x"),
                config.getDouble(path + ".y"),
                config.getDouble(path + ".z"),
                (float) config.getDouble(path + ".yaw"),
                (float) config.getDouble(path + ".pitch"));
    }
}
