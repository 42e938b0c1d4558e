/*
 * Runs one two-player match on a fresh copy of an arena's template world. start() clones and loads
 * the world, remaps the arena's stored locations into it, resets both cakes, optionally snapshots
 * each player, parks them at their spawns and runs a one-second countdown that switches the arena
 * to PLAYING and starts the iron and diamond generator tasks. During play, the public methods
 * track player-placed and broken blocks, count cake bites, and decide whether a fatal hit respawns
 * or eliminates a player. The finished flag lets only the first elimination or quit name a winner
 * and schedule endGame on the arena manager. stop() cancels the generators, removes dropped items,
 * sends online players to the lobby, restores saved state and schedules the cloned world for
 * deletion.
 */
package fr.velsavo.cakewars.game;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.arena.Arena;
import fr.velsavo.cakewars.arena.ArenaState;
import fr.velsavo.cakewars.commands.CakeWarsCommand;
import fr.velsavo.cakewars.utils.AutoEquip;
import fr.velsavo.cakewars.utils.WorldManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Cake;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class GameInstance {

    private final CakeWarsPlugin plugin;
    private final Arena arena;
    /**
     * player1 pairs with spawn1, cake1 and gen1, and player2 with the "2" locations; isPlayer1,
     * isOwnCake and getOpponent treat any UUID other than player1 as player2.
     */
    private final UUID player1;
    private final UUID player2;

    private World gameWorld;
    /**
     * Kept apart from gameWorld so stop() can unload the world by name in a delayed task; it stays
     * null if cloning failed, and then no world is deleted.
     */
    private String gameWorldName;

    /**
     * Filled by start() with copies remapped into the cloned world, so they are null until start()
     * gets past world loading.
     */
    private Location spawn1, spawn2, cake1, cake2, gen1, gen2, lobbySpawn;
    private List<Location> diamondGens;

    private BukkitTask ironGenTask;
    private final List<BukkitTask> diamondGenTasks = new ArrayList<>();

    // Blocs posés par les joueurs
    private final Set<Location> placedBlocks          = new HashSet<>();
    // Blocs originaux : terrain cassé (Location + données)
    private final Map<Location, BlockData> originalBlocks = new HashMap<>();

    /**
     * Holds each player's last accepted bite time in milliseconds; tryCakeEat ignores bites that
     * come within 1000 ms of it.
     */
    private final Map<UUID, Long> cakeCooldowns = new HashMap<>();
    private boolean cake1Alive = true;
    private boolean cake2Alive = true;
    // Set once the game has a winner, so a later quit or elimination does not decide it again.
    private boolean finished;

    /**
     * Filled only when game.save-inventory is true; entries leave through restoreInventory or the
     * clear at the end of stop().
     */
    private final Map<UUID, SavedInventory> savedInventories = new HashMap<>();

    /**
     * Snapshot of everything freezePlayer and the match overwrite, so stop() or restoreInventory
     * can put the player back as they were.
     */
    private static class SavedInventory {
        final ItemStack[] contents;
        final ItemStack[] armor;
        final ItemStack   offhand;
        final int         level;
        final float       exp;
        final double      health;
        final int         foodLevel;
        final GameMode    gameMode;

        SavedInventory(Player p) {
            this.contents   = cloneArr(p.getInventory().getContents());
            this.armor      = cloneArr(p.getInventory().getArmorContents());
            this.offhand    = p.getInventory().getItemInOffHand().clone();
            this.level      = p.getLevel();
            this.exp        = p.getExp();
            this.health     = p.getHealth();
            this.foodLevel  = p.getFoodLevel();
            this.gameMode   = p.getGameMode();
        }

        void restore(Player p) {
            p.getInventory().setContents(contents);
            p.getInventory().setArmorContents(armor);
            p.getInventory().setItemInOffHand(offhand);
            p.setLevel(level);
            p.setExp(exp);
            // Capped at 20, the default maximum, since Bukkit's setHealth rejects values above the
            // player's maximum health.
            p.setHealth(Math.min(health, 20.0));
            p.setFoodLevel(foodLevel);
            p.setGameMode(gameMode);
        }

        /**
         * Clones each stack so later changes to the live inventory leave the snapshot untouched;
         * empty slots stay null.
         */
        static ItemStack[] cloneArr(ItemStack[] a) {
            ItemStack[] r = new ItemStack[a.length];
            for (int i = 0; i < a.length; i++) if (a[i] != null) r[i] = a[i].clone();
            return r;
        }
    }

    /**
     * Only stores the match parameters; nothing is loaded or changed until start() runs.
     */
    public GameInstance(CakeWarsPlugin plugin, Arena arena, UUID p1, UUID p2) {
        this.plugin  = plugin;
        this.arena   = arena;
        this.player1 = p1;
        this.player2 = p2;
    }

    public void start() {
        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);
        // A player who left before the match began ends it before any world is cloned.
        if (p1 == null || p2 == null) { plugin.getArenaManager().endGame(arena.getId()); return; }

        p1.sendMessage(prefix() + "§7Loading map...");
        p2.sendMessage(prefix() + "§7Loading map...");

        // Returns null when the template cannot be copied or loaded, and the match ends at once.
        gameWorld = WorldManager.cloneAndLoad(arena.getTemplateName());
        if (gameWorld == null) {
            p1.sendMessage(prefix() + "§cError: failed to load map!");
            p2.sendMessage(prefix() + "§cError: failed to load map!");
            plugin.getArenaManager().endGame(arena.getId());
            return;
        }
        gameWorldName = gameWorld.getName();

        spawn1  = Arena.remap(arena.getSpawn1(),    gameWorld);
        spawn2  = Arena.remap(arena.getSpawn2(),    gameWorld);
        cake1   = Arena.remap(arena.getCake1(),     gameWorld);
        cake2   = Arena.remap(arena.getCake2(),     gameWorld);
        gen1    = Arena.remap(arena.getGenerator1(), gameWorld);
        gen2    = Arena.remap(arena.getGenerator2(), gameWorld);
        lobbySpawn = Arena.remap(arena.getLobbySpawn(), gameWorld);

        diamondGens = new ArrayList<>();
        for (Location l : arena.getDiamondGenerators())
            diamondGens.add(Arena.remap(l, gameWorld));

        // Sets both cake blocks to full cakes, so every match starts at zero bites whatever the
        // template holds.
        resetCake(cake1);
        resetCake(cake2);
        cake1Alive = true;
        cake2Alive = true;

        // The snapshot must be taken before freezePlayer clears the inventory, or the saved copy
        // would be empty.
        if (plugin.getConfig().getBoolean("game.save-inventory", true)) {
            savedInventories.put(player1, new SavedInventory(p1));
            savedInventories.put(player2, new SavedInventory(p2));
        }

        freezePlayer(p1, spawn1);
        freezePlayer(p2, spawn2);
        arena.setState(ArenaState.STARTING);

        // Runs every 20 ticks, starting at once. With the default countdown of 5, it shows 5, 4,
        // 3, 2 and 1, then starts the game on the sixth run, about five seconds later.
        new BukkitRunnable() {
            int countdown = plugin.getConfig().getInt("game.countdown", 5);
            @Override public void run() {
                // The countdown stops once a player has gone or the game has ended, so an ended
                // game never starts.
                if (!p1.isOnline() || !p2.isOnline() || plugin.getArenaManager().getGame(arena.getId()) != GameInstance.this) { cancel(); return; }
                if (countdown <= 0) {
                    arena.setState(ArenaState.PLAYING);
                    unfreeze(p1); unfreeze(p2);
                    broadcast("§a§lGO! §7Eat the enemy cake!");
                    title("§a§lGO!", "", 5, 20, 10);
                    sound(Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
                    startGenerators();
                    cancel(); return;
                }
                // Yellow for 5 and 4 (and anything above), gold for 3, red for 2 and 1.
                String col = countdown <= 2 ? "§c" : countdown <= 3 ? "§6" : "§e";
                title(col + "§l" + countdown, "§7Get ready...", 0, 25, 0);
                // The pitch rises as the count drops: 5 gives 0.8, 3 gives 1.2 and 1 gives 1.6.
                sound(Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 0.8f + 0.2f*(5-countdown));
                countdown--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Adventure mode keeps the waiting players from breaking blocks, and the cleared inventory
     * leaves nothing to fight with until unfreeze hands out a sword.
     */
    private void freezePlayer(Player p, Location spawn) {
        p.teleport(spawn);
        p.getInventory().clear();
        p.getInventory().setArmorContents(null);
        p.setGameMode(GameMode.ADVENTURE);
        p.setHealth(20.0); p.setFoodLevel(18); p.setSaturation(20f);
    }

    private void unfreeze(Player p) {
        p.setGameMode(GameMode.SURVIVAL);
        p.setHealth(20.0); p.setFoodLevel(18);
        AutoEquip.giveSword(p, Material.WOODEN_SWORD);
    }

    /**
     * The block data is read back after setType so setBites acts on fresh CAKE data, which makes
     * the cast valid.
     */
    private void resetCake(Location loc) {
        if (loc == null) return;
        loc.getBlock().setType(Material.CAKE);
        Cake cd = (Cake) loc.getBlock().getBlockData();
        cd.setBites(0);
        loc.getBlock().setBlockData(cd);
    }

    /**
     * Intervals are in ticks: by default iron drops every 40 ticks (2 s) and diamonds every 600
     * (30 s). Each first drop comes one full interval after GO. The tasks cancel themselves once
     * the arena leaves PLAYING, and stop() cancels them as well.
     */
    private void startGenerators() {
        int iInt = plugin.getConfig().getInt("generators.iron.interval",   40);
        int dInt = plugin.getConfig().getInt("generators.diamond.interval", 600);
        int iMax = plugin.getConfig().getInt("generators.iron.max",         32);
        int dMax = plugin.getConfig().getInt("generators.diamond.max",       4);

        ironGenTask = new BukkitRunnable() {
            @Override public void run() {
                if (arena.getState() != ArenaState.PLAYING) { cancel(); return; }
                spawnCapped(gen1, Material.IRON_INGOT, iMax);
                spawnCapped(gen2, Material.IRON_INGOT, iMax);
            }
        }.runTaskTimer(plugin, iInt, iInt);

        for (Location dl : diamondGens) {
            BukkitTask t = new BukkitRunnable() {
                @Override public void run() {
                    if (arena.getState() != ArenaState.PLAYING) { cancel(); return; }
                    spawnCapped(dl, Material.DIAMOND, dMax);
                }
            }.runTaskTimer(plugin, dInt, dInt);
            diamondGenTasks.add(t);
        }
    }

    /**
     * Counts dropped Item entities of this material in a box reaching 3 blocks each way from the
     * generator, and drops one more only while that count is below max.
     */
    private void spawnCapped(Location loc, Material mat, int max) {
        if (loc == null || loc.getWorld() == null) return;
        long count = loc.getWorld().getNearbyEntities(loc, 3, 3, 3).stream()
                .filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack())
                .filter(s -> s.getType() == mat).count();
        if (count < max)
            loc.getWorld().dropItem(loc.clone().add(0.5, 1.2, 0.5), new ItemStack(mat, 1));
    }

    /**
     * Keys on the block's own location, and only the first call per block stores data, so the
     * state from before the block was first changed is kept.
     */
    public void saveOriginalBlock(Location loc) {
        Location key = loc.getBlock().getLocation();
        if (!originalBlocks.containsKey(key))
            originalBlocks.put(key, loc.getBlock().getBlockData().clone());
    }

    /**
     * Both methods match on an equal Location, so callers must pass the same form, such as a
     * block's own location, to each.
     */
    public void onBlockPlace(Location loc) { placedBlocks.add(loc); }
    public boolean isPlayerPlacedBlock(Location loc) { return placedBlocks.contains(loc); }

    public boolean isProtectedBlock(Location loc) {
        return (cake1 != null && locsMatch(loc, cake1)) || (cake2 != null && locsMatch(loc, cake2));
    }

    /**
     * Returns true whenever a cake location is handled, including refusals and cooldown hits. It
     * returns false when the spot is not a cake location or the block there is no longer a cake.
     */
    public boolean tryCakeEat(Player player, Location loc) {
        int cn = getCakeNumber(loc);
        if (cn == 0) return false;
        if (isOwnCake(player.getUniqueId(), cn)) {
            player.sendMessage(prefix() + "§cYou cannot eat your own cake!");
            return true;
        }
        long now  = System.currentTimeMillis();
        Long last = cakeCooldowns.get(player.getUniqueId());
        // Example: a bite accepted at 10000 ms blocks another at 10600 ms, and the next is
        // accepted at 11000 ms or later.
        if (last != null && (now - last) < 1000) return true;
        cakeCooldowns.put(player.getUniqueId(), now);

        Block block = loc.getBlock();
        // The cooldown has already been recorded by this point, even when the block turns out not
        // to be a cake.
        if (block.getType() != Material.CAKE) return false;
        Cake cd = (Cake) block.getBlockData();
        int bites = cd.getBites();
        int maxBites = cd.getMaximumBites();

        // Si le gâteau est déjà au maximum de bouchées, le casser
        if (bites >= maxBites) {
            block.setType(Material.AIR);
            onCakeDestroyed(cn);
        } else {
            cd.setBites(bites + 1);
            block.setBlockData(cd);
            player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, 1f);
            // The remaining count is what is left after this bite: with maxBites 6 and bites 0, it
            // prints 5 after the first bite and 0 after the sixth.
            broadcast("§e" + player.getName() + " §7ate a slice! §c" + (maxBites - bites - 1) + " §7remaining");
            // Casser immédiatement si le max est atteint
            if (bites + 1 >= maxBites) {
                block.setType(Material.AIR);
                onCakeDestroyed(cn);
            }
        }
        return true;
    }

    private int getCakeNumber(Location loc) {
        if (cake1 != null && locsMatch(loc, cake1)) return 1;
        if (cake2 != null && locsMatch(loc, cake2)) return 2;
        return 0;
    }

    private boolean isOwnCake(UUID player, int cn) {
        return (cn == 1 && isPlayer1(player)) || (cn == 2 && !isPlayer1(player));
    }

    /**
     * Losing a cake does not end the match; it only means the owner's next fatal hit eliminates
     * them.
     */
    private void onCakeDestroyed(int cn) {
        if (cn == 1) cake1Alive = false; else cake2Alive = false;
        broadcast("§c§l⚠ Player " + cn + " cake has been eaten!");
        sound(Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.5f);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Minecraft death → respawn system
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Handles a fatal hit: eliminates the player if their cake is gone,
     * otherwise respawns them at their spawn after a countdown.
     * Always returns true.
     */
    public boolean handleFatalDamage(UUID deadUUID) {
        // A spectator is dead or waiting to respawn, so further fatal hits while in that mode are
        // ignored and do not start a second respawn timer.
        Player dead = Bukkit.getPlayer(deadUUID);
        if (dead == null || finished) return true;
        if (dead.getGameMode() == GameMode.SPECTATOR) return true;

        // The cake is looked up by the player's slot, not by who dealt the hit.
        boolean cakeAlive = isPlayer1(deadUUID) ? cake1Alive : cake2Alive;
        Player  victor    = Bukkit.getPlayer(getOpponent(deadUUID));

        if (!cakeAlive) {
            // Cake gone → eliminated
            finished = true;
            dead.getInventory().clear();
            dead.getInventory().setArmorContents(null);
            dead.setGameMode(GameMode.SPECTATOR);
            if (lobbySpawn != null) dead.teleport(lobbySpawn);
            dead.sendTitle("§c§lELIMINATED", "§7Your cake was destroyed...", 10, 60, 20);
            if (victor != null) {
                victor.sendTitle("§6§lVICTORY!", "§aGG!", 10, 60, 20);
                victor.playSound(victor.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }
            broadcast("§6§l" + (victor != null ? victor.getName() : "?") + " §awon the game!");
            executeRewards(victor, dead);
            // The 100-tick (5 s) delay lets the titles and messages show before the arena manager
            // ends the game.
            Bukkit.getScheduler().runTaskLater(plugin,
                    () -> plugin.getArenaManager().endGame(arena.getId()), 100L);
        } else {
            // Cake alive → respawn after countdown
            dead.getInventory().clear();
            dead.getInventory().setArmorContents(null);
            dead.setHealth(20.0);
            dead.setGameMode(GameMode.SPECTATOR);
            if (lobbySpawn != null) dead.teleport(lobbySpawn);
            dead.playSound(dead.getLocation(), Sound.ENTITY_PLAYER_DEATH, 1f, 1f);
            broadcast("§c" + dead.getName() + " §7killed" + (victor != null ? " by §e" + victor.getName() : "") + "!");

            // With the default respawn-time of 5, it shows DEATH with 5 to 1 seconds, then
            // respawns on the sixth run. It stops if the player leaves or the arena leaves
            // PLAYING.
            new BukkitRunnable() {
                int countdown = plugin.getConfig().getInt("game.respawn-time", 5);
                @Override public void run() {
                    if (!dead.isOnline() || arena.getState() != ArenaState.PLAYING) { cancel(); return; }
                    if (countdown <= 0) {
                        // The spawn is chosen from the player's slot when the timer fires.
                        Location spawn = isPlayer1(deadUUID) ? spawn1 : spawn2;
                        dead.teleport(spawn);
                        dead.setGameMode(GameMode.SURVIVAL);
                        dead.setHealth(20.0); dead.setFoodLevel(18);
                        AutoEquip.giveSword(dead, Material.WOODEN_SWORD);
                        dead.sendTitle("§a§lRESPAWN!", "", 5, 15, 5);
                        cancel(); return;
                    }
                    dead.sendTitle("§c§lDEATH", "§7Respawn in §e" + countdown + "s", 0, 25, 0);
                    countdown--;
                }
            }.runTaskTimer(plugin, 0L, 20L);
        }
        return true;
    }

    /**
     * The player who stays wins. The quitting player may already be gone from getPlayer, so
     * rewards may get a null loser, which executeRewards handles.
     */
    public void onPlayerQuit(UUID uuid) {
        if (finished) return;
        finished = true;
        Player opp  = Bukkit.getPlayer(getOpponent(uuid));
        Player quit = Bukkit.getPlayer(uuid);
        if (opp != null) {
            opp.sendTitle("§6§lVICTORY!", "§7Opponent disconnected", 10, 60, 20);
            executeRewards(opp, quit);
        }
        // Ends the game after 60 ticks (3 s), so the winner sees the victory title first.
        Bukkit.getScheduler().runTaskLater(plugin,
                () -> plugin.getArenaManager().endGame(arena.getId()), 60L);
    }

    /**
     * A disconnecting player gets their own inventory back while still online, as stop() skips
     * offline players.
     */
    public void restoreInventory(Player p) {
        SavedInventory saved = savedInventories.remove(p.getUniqueId());
        if (saved != null) saved.restore(p);
    }

    /**
     * Placeholders %winner%, %loser% and %arena% are replaced in each command, with "?" for a
     * missing name. Winner commands run only for a non-null winner, and loser commands only for an
     * online loser.
     */
    private void executeRewards(Player winner, Player loser) {
        if (!plugin.getConfig().getBoolean("rewards.enabled", false)) return;
        String wn = winner != null ? winner.getName() : "?";
        String ln = loser  != null ? loser.getName()  : "?";
        String an = arena.getDisplayName();
        if (winner != null) {
            for (String cmd : plugin.getConfig().getStringList("rewards.winner.commands"))
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        cmd.replace("%winner%", wn).replace("%loser%", ln).replace("%arena%", an));
            String msg = plugin.getConfig().getString("rewards.winner.message", "");
            if (!msg.isEmpty()) winner.sendMessage(color(msg));
        }
        if (loser != null && loser.isOnline()) {
            for (String cmd : plugin.getConfig().getStringList("rewards.loser.commands"))
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        cmd.replace("%winner%", wn).replace("%loser%", ln).replace("%arena%", an));
            String msg = plugin.getConfig().getString("rewards.loser.message", "");
            if (!msg.isEmpty()) loser.sendMessage(color(msg));
        }
    }

    public void stop() {
        if (ironGenTask != null) ironGenTask.cancel();
        diamondGenTasks.forEach(BukkitTask::cancel);
        diamondGenTasks.clear();

        // Supprimer les items au sol
        World worldToClean = gameWorld != null ? gameWorld : (arena.getSpawn1() != null ? arena.getSpawn1().getWorld() : null);
        if (worldToClean != null) {
            for (Entity e : worldToClean.getEntities()) {
                if (e instanceof Item) e.remove();
            }
        }

        // Téléporter les deux joueurs au spawn du lobby
        Location mainSpawn = CakeWarsCommand.getLobbyLocation();

        // Only online players are handled here; the clear below drops any snapshot for a player
        // who is offline.
        for (UUID uuid : List.of(player1, player2)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                p.teleport(mainSpawn);

                p.getInventory().clear();
                p.getInventory().setArmorContents(null);

                // Run the configured end-of-game commands for this player
                for (String cmd : plugin.getConfig().getStringList("game.on-game-end-commands")) {
                    try {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", p.getName()));
                    } catch (Exception e) {
                        // Ignore execution error
                    }
                }

                // Restoring comes after the clear and the end-of-game commands, so the snapshot
                // decides the final inventory. Without one, the player gets adventure mode and
                // full health and food.
                SavedInventory saved = savedInventories.get(uuid);
                if (saved != null) {
                    saved.restore(p);
                } else {
                    p.setGameMode(GameMode.ADVENTURE);
                    p.setHealth(20.0);
                    p.setFoodLevel(20);
                }
            }
        }
        savedInventories.clear();

        // Décharger et supprimer le monde après le téléport (5 ticks de délai)
        if (gameWorldName != null) {
            String worldName = gameWorldName;
            Bukkit.getScheduler().runTaskLater(plugin, () -> WorldManager.unloadAndDelete(worldName), 5L);
        }
    }

    /**
     * Broadcasts before stop() so the reason reaches the players while they are still in the
     * match.
     */
    public void forceEnd(String reason) { broadcast(reason); stop(); }
    public boolean hasPlayer(UUID uuid)  { return player1.equals(uuid) || player2.equals(uuid); }
    public boolean isPlayer1(UUID uuid)  { return player1.equals(uuid); }
    /**
     * Returns player1 for any UUID that is not player1, including one from outside this match.
     */
    public UUID getOpponent(UUID uuid)   { return player1.equals(uuid) ? player2 : player1; }
    public Arena getArena()        { return arena; }
    public World getGameWorld()    { return gameWorld; }
    public String getGameWorldName(){ return gameWorldName; }
    public UUID getPlayer1()       { return player1; }
    public UUID getPlayer2()       { return player2; }

    private String prefix() {
        // The configured prefix uses '&' codes, which are turned into '§' color codes on each
        // call.
        return plugin.getConfig().getString("settings.prefix", "&d&lCakeWars &r&7» &r").replace('&', '§');
    }
    private void broadcast(String msg) {
        for (UUID uuid : List.of(player1, player2)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendMessage(prefix() + msg);
        }
    }
    private void title(String t, String sub, int fi, int stay, int fo) {
        for (UUID uuid : List.of(player1, player2)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendTitle(t, sub, fi, stay, fo);
        }
    }
    private void sound(Sound s, float v, float pi) {
        for (UUID uuid : List.of(player1, player2)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.playSound(p.getLocation(), s, v, pi);
        }
    }
    /**
     * Compares block coordinates and world only, so fractional position, yaw and pitch do not
     * matter.
     */
    private boolean locsMatch(Location a, Location b) {
        return a.getBlockX() == b.getBlockX() && a.getBlockY() == b.getBlockY()
                && a.getBlockZ() == b.getBlockZ()
                && Objects.equals(a.getWorld(), b.getWorld());
    }
    /**
     * A null string becomes empty, so a missing config message sends nothing.
     */
    private static String color(String s) { return s == null ? "" : s.replace('&','§'); }
}
