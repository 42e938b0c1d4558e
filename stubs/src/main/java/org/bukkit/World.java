// Stand-in for the Minecraft server's Bukkit API, not the real thing: a world is a folder in the
// world container; its blocks live in memory (STONE below y 64, AIR above, until set).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {

    public enum Environment { NORMAL }

    private final String name;
    private final File folder;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> items = new ArrayList<>();
    private final Map<String, String> gameRules = new HashMap<>();
    private boolean autoSave = true;
    private long time;

    World(String name, File folder) {
        this.name = name;
        this.folder = folder;
        folder.mkdirs();
        UUID uid = UUID.randomUUID();
        try {
            if (!new File(folder, "level.dat").exists()) save();
            if (!new File(folder, "uid.dat").exists())
                Files.write(new File(folder, "uid.dat").toPath(), ByteBuffer.allocate(16)
                        .putLong(uid.getMostSignificantBits()).putLong(uid.getLeastSignificantBits()).array());
            Files.writeString(new File(folder, "session.lock").toPath(), "\u2603");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getName() { return name; }
    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }
    /**
     * Always returns true and accepts any rule; Bukkit returns false for an unknown rule or
     * invalid value.
     */
    public boolean setGameRuleValue(String rule, String value) { gameRules.put(rule, value); return true; }
    public void setTime(long time) { this.time = time; }
    /**
     * Does nothing here; in Bukkit it controls whether spawn chunks stay loaded.
     */
    public void setKeepSpawnInMemory(boolean keep) {}
    /**
     * Fixed at 0.5, 64, 0.5 here; Bukkit returns the world's own spawn point.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z,
                k -> new Block(this, x, y, z, y < 64 ? Material.STONE : Material.AIR));
    }

    public List<Player> getPlayers() {
        return Bukkit.getServer().getOnlinePlayers().stream().filter(p -> p.getWorld() == this).collect(Collectors.toList());
    }

    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(items);
        all.addAll(getPlayers());
        return all;
    }

    public List<Entity> getNearbyEntities(Location loc, double dx, double dy, double dz) {
        return getEntities().stream().filter(e -> {
            Location l = e.getLocation();
            return Math.abs(l.getX() - loc.getX()) <= dx && Math.abs(l.getY() - loc.getY()) <= dy
                    && Math.abs(l.getZ() - loc.getZ()) <= dz;
        }).collect(Collectors.toList());
    }

    public Item dropItem(Location loc, ItemStack stack) {
        Item item = new Item(loc.clone(), stack.clone());
        items.add(item);
        return item;
    }

    /** Called by Entity.remove(). */
    public void removeEntity(Entity entity) { items.remove(entity); }

    /** Writes level.dat; the stand-in keeps its blocks in memory only. */
    public void save() {
        try {
            Files.writeString(new File(folder, "level.dat").toPath(), "name=" + name + "\ntime=" + time + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
