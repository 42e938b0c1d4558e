/*
 * Holds one arena's setup: each of two teams has a spawn, two shop points, a generator and a cake
 * location, and the arena also has a lobby spawn and any number of diamond generators. It also
 * tracks the lifecycle state and whether each cake still stands. A new arena starts DISABLED;
 * isReady decides whether the required points are set, and reset restores the per-match flags
 * without touching the layout. remap lets callers reuse stored coordinates in another world.
 */
package fr.velsavo.cakewars.arena;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Represents a CakeWars arena with all locations and configuration.
 */
public class Arena {

    /**
     * This is the key under which ArenaManager stores and saves this arena; it is final, so
     * renaming means creating a new arena.
     */
    private final String id;
    private ArenaState state;
    private String displayName;
    private Material icon;
    private String templateName;

    // Team 1 locations
    private Location spawn1;
    private Location shopItems1;
    private Location shopBlocks1;

    // Team 2 locations
    private Location spawn2;
    private Location shopItems2;
    private Location shopBlocks2;

    // Generators
    private Location generator1;
    private Location generator2;
    private final List<Location> diamondGenerators = new ArrayList<>();

    // Cakes
    private Location cake1;
    private Location cake2;

    // Lobby
    private Location lobbySpawn;

    // Cake state
    private boolean cake1Alive = true;
    /**
     * Both flags start true and go back to true in reset, so every match begins with both cakes
     * standing.
     */
    private boolean cake2Alive = true;

    /**
     * The display name and template name default to the id, and the icon to a cake, until setters
     * override them.
     */
    public Arena(String id) {
        this.id = id;
        this.state = ArenaState.DISABLED;
        this.displayName = id;
        this.icon = Material.CAKE;
        this.templateName = id;
    }

    // === Getters & Setters ===

    public String getId() { return id; }
    public ArenaState getState() { return state; }
    public void setState(ArenaState state) { this.state = state; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public Material getIcon() { return icon; }
    public void setIcon(Material icon) { this.icon = icon; }

    public String getTemplateName() { return templateName; }
    public void setTemplateName(String templateName) { this.templateName = templateName; }

    public Location getSpawn1() { return spawn1; }
    public void setSpawn1(Location spawn1) { this.spawn1 = spawn1; }

    public Location getSpawn2() { return spawn2; }
    public void setSpawn2(Location spawn2) { this.spawn2 = spawn2; }

    public Location getCake1() { return cake1; }
    public void setCake1(Location cake1) { this.cake1 = cake1; }

    public Location getCake2() { return cake2; }
    public void setCake2(Location cake2) { this.cake2 = cake2; }

    public Location getShopItems1() { return shopItems1; }
    public void setShopItems1(Location shopItems1) { this.shopItems1 = shopItems1; }

    public Location getShopItems2() { return shopItems2; }
    public void setShopItems2(Location shopItems2) { this.shopItems2 = shopItems2; }

    public Location getShopBlocks1() { return shopBlocks1; }
    public void setShopBlocks1(Location shopBlocks1) { this.shopBlocks1 = shopBlocks1; }

    public Location getShopBlocks2() { return shopBlocks2; }
    public void setShopBlocks2(Location shopBlocks2) { this.shopBlocks2 = shopBlocks2; }

    public Location getGenerator1() { return generator1; }
    public void setGenerator1(Location generator1) { this.generator1 = generator1; }

    public Location getGenerator2() { return generator2; }
    public void setGenerator2(Location generator2) { this.generator2 = generator2; }

    /**
     * Returns the internal list, not a copy, so callers adding or removing entries change this
     * arena directly.
     */
    public List<Location> getDiamondGenerators() { return diamondGenerators; }
    public void addDiamondGenerator(Location loc) { diamondGenerators.add(loc); }
    public void clearDiamondGenerators() { diamondGenerators.clear(); }

    public Location getLobbySpawn() { return lobbySpawn; }
    public void setLobbySpawn(Location lobbySpawn) { this.lobbySpawn = lobbySpawn; }

    public boolean isCake1Alive() { return cake1Alive; }
    public void setCake1Alive(boolean alive) { this.cake1Alive = alive; }

    public boolean isCake2Alive() { return cake2Alive; }
    public void setCake2Alive(boolean alive) { this.cake2Alive = alive; }

    /**
     * Creates a copy of a location with a different world.
     */
    public static Location remap(Location loc, World world) {
        // Keeps x, y, z, yaw and pitch and swaps only the world; for example (10.5, 64, -3) with
        // yaw 90 becomes the same point and facing in the given world, and a null location stays
        // null.
        if (loc == null) return null;
        return new Location(world, loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
    }

    /**
     * Check if the arena is fully configured and ready to play.
     */
    public boolean isReady() {
        // Shop locations and diamond generators are not required, so an arena lacking only those
        // still counts as ready.
        return spawn1 != null && spawn2 != null &&
               cake1 != null && cake2 != null &&
               generator1 != null && generator2 != null &&
               lobbySpawn != null;
    }

    /**
     * Clears only the cake flags and the state; locations and diamond generators are kept, so a
     * finished arena becomes WAITING with the same layout.
     */
    public void reset() {
        cake1Alive = true;
        cake2Alive = true;
        state = ArenaState.WAITING;
    }
}
