// Stand-in for the Minecraft server's Bukkit API, not the real thing: a connected player. What the
// player sees (messages, titles, teleports, inventories) is printed as "[name] ...".
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements CommandSender {

    private final UUID id;
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    private int level, foodLevel = 20;
    private float exp, saturation = 5f;
    private double health = 20.0;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView view;
    private boolean online = true;

    public Player(UUID id, String name, boolean op, Location location) {
        super(location);
        this.id = id; this.name = name; this.op = op;
    }

    private void show(String line) { Bukkit.getServer().print("[" + name + "] " + line); }

    public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public void sendMessage(String message) { show(message); }
    /** Ops have every permission, other players none. */
    @Override public boolean hasPermission(String permission) { return op; }

    public boolean teleport(Location to) {
        location = to.clone();
        show(String.format(Locale.ROOT, "at %s %.1f %.1f %.1f", to.getWorld().getName(), to.getX(), to.getY(), to.getZ()));
        return true;
    }

    public PlayerInventory getInventory() { return inventory; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public double getHealth() { return health; }
    /**
     * Any value is taken here; Bukkit throws IllegalArgumentException for health below 0 or above
     * the maximum health.
     */
    public void setHealth(double health) { this.health = health; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    /**
     * Empty here, so no player hears anything, while Bukkit plays the sound to the player.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {}

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title " + title + " | " + subtitle);
    }

    /**
     * Fires no InventoryOpenEvent and never returns null, unlike Bukkit, where a cancelled open
     * gives null.
     */
    public InventoryView openInventory(Inventory inv) {
        view = new InventoryView(inv, this);
        StringBuilder sb = new StringBuilder("opened " + view.getTitle() + ":");
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (it == null) continue;
            String label = it.hasItemMeta() && it.getItemMeta().getDisplayName() != null ? it.getItemMeta().getDisplayName() : it.getType().name();
            sb.append(' ').append(i).append('=').append(label);
        }
        show(sb.toString());
        return view;
    }

    /** The open inventory's view, or null when none is open. */
    public InventoryView getOpenInventory() { return view; }

    public void closeInventory() {
        if (view == null) return;
        view = null;
        show("closed");
    }

    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    /**
     * Holds one value per key here, so another plugin's value replaces it; Bukkit keeps one value
     * per plugin for each key.
     */
    public void setMetadata(String key, FixedMetadataValue value) { metadata.put(key, value); }
    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
    public void removeMetadata(String key, Plugin owner) { metadata.computeIfPresent(key, (k, v) -> v.getOwningPlugin() == owner ? null : v); }
}
