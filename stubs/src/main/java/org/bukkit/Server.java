// Stand-in for the Minecraft server, not the real thing: worlds, players, plugins, commands and a
// scheduler, ticked by its owner (the console in standin.Console, or a test).
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A concrete class here, whereas Bukkit's Server is an interface implemented by the server
 * software.
 */
public class Server {

    private final File root;
    private final Consumer<String> out;
    private final Logger logger;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** Starts a server in the folder root, printing each output line to out; the default world "world" loads. */
    public Server(File root, Consumer<String> out) {
        this.root = root.getAbsoluteFile();
        this.out = out;
        this.logger = newLogger("");
        Bukkit.setServer(this);
        new WorldCreator("world").createWorld();
    }

    /** Prints one line, colour codes removed. */
    public void print(String line) { out.accept(line.replaceAll("§.", "")); }

    public Logger newLogger(String prefix) {
        Logger l = new Logger(null, null) {};
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] " + prefix + r.getMessage() + (r.getThrown() != null ? " " + r.getThrown() : ""));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    // === Plugins ===

    /** Loads every plugins/*.jar as a plugin, by its plugin.yml. */
    public void loadPlugins() {
        File[] jars = new File(root, "plugins").listFiles((d, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load " + jar.getName(), e);
            }
        }
    }

    /** Loads the plugin whose plugin.yml the class loader holds, then enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        YamlConfiguration desc;
        try (InputStream in = loader.getResource("plugin.yml").openStream()) {
            desc = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = desc.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(desc.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins" + File.separator + name), loader, newLogger("[" + name + "] "));
        ConfigurationSection cmds = desc.getConfigurationSection("commands");
        if (cmds != null) for (String c : cmds.getKeys(false)) commands.put(c.toLowerCase(), new PluginCommand(c, plugin));
        plugins.add(plugin);
        logger.info("Enabling " + name + " v" + desc.getString("version"));
        try {
            plugin.onEnable();
        } catch (RuntimeException | LinkageError e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + name, e);
            e.printStackTrace();
        }
        return plugin;
    }

    public void stop() {
        logger.info("Stopping the server");
        for (JavaPlugin p : plugins) {
            logger.info("Disabling " + p.getName());
            p.onDisable();
        }
        plugins.clear();
        scheduler.cancelAll();
        worlds.values().forEach(World::save);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Logger getLogger() { return logger; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Runs n ticks, 20 a second. */
    public void tick(int n) { for (int i = 0; i < n; i++) scheduler.tick(); }

    // === Commands ===

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public boolean dispatchCommand(CommandSender sender, String line) {
        if (sender == console) print("[console] " + line);
        String[] parts = line.split(" ");
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null) {
            // The console gets no reply for an unknown command here; Bukkit sends the
            // unknown-command message to every sender.
            if (sender != console) sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Tab on a command line without its slash; a trailing space stands for an empty last word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        if (parts.length == 1) return commands.keySet().stream().filter(c -> c.startsWith(parts[0].toLowerCase())).collect(Collectors.toList());
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        return cmd == null ? List.of() : cmd.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // === Worlds ===

    public File getWorldContainer() { return root; }
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    World loadWorld(String name) {
        World w = worlds.get(name);
        if (w != null) return w;
        logger.info("Preparing level \"" + name + "\"");
        w = new World(name, new File(root, name));
        worlds.put(name, w);
        return w;
    }

    /** Refuses the default world and a world that still holds players. */
    public boolean unloadWorld(World world, boolean save) {
        if (world == getWorlds().get(0) || !world.getPlayers().isEmpty() || worlds.remove(world.getName()) == null) return false;
        if (save) world.save();
        return true;
    }

    // === Players ===

    public Player getPlayer(UUID id) { return players.get(id); }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    /**
     * Case-sensitive here, unlike Bukkit, whose getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** Connects a player at the default world's spawn, with the offline-mode id of the name. */
    public Player join(String name, boolean op) {
        if (getPlayerExact(name) != null) return null;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player p = new Player(id, name, op, getWorlds().get(0).getSpawnLocation());
        players.put(id, p);
        logger.info(name + " joined the game");
        return p;
    }

    /** The quit event sees the player still online; then the player is gone. */
    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getUniqueId());
        p.setOnline(false);
        logger.info(p.getName() + " left the game");
    }
}
