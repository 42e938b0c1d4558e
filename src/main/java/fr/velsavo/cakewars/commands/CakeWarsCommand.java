/*
 * Implements the plugin's one command and its tab completion. onCommand lowercases the first
 * argument and routes it to matchmaking calls, GUI openers, or private handlers that change arenas
 * through the arena manager; no argument or an unknown one opens the main menu. Every admin
 * handler starts with perm, which checks cakewars.admin and tells the player when it fails. The
 * messages walk an admin through setup in order: create an arena, tp into an editable copy of its
 * template world, set points there, save the template, link it, then enable once the arena is
 * ready. The lobby position lives in the plugin config, and the static getLobbyLocation reads it
 * back without needing an instance.
 */
package fr.velsavo.cakewars.commands;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.arena.Arena;
import fr.velsavo.cakewars.arena.ArenaState;
import fr.velsavo.cakewars.game.GameInstance;
import fr.velsavo.cakewars.gui.AdminGUI;
import fr.velsavo.cakewars.gui.MainMenuGUI;
import fr.velsavo.cakewars.gui.MapSelectGUI;
import fr.velsavo.cakewars.utils.WorldManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.StringUtil;

/**
 * Serves as both executor and tab completer, and holds no per-player state of its own. The only
 * state it keeps between calls is the delete-confirmation metadata it puts on players.
 */
public class CakeWarsCommand implements CommandExecutor, TabCompleter {

    private final CakeWarsPlugin plugin;
    /**
     * Built once at construction, so changing settings.prefix later has no effect on an existing
     * instance.
     */
    private final String prefix;
    /**
     * Used only for tab completion of /cw set, so it must list the same lowercase names that
     * handleSet matches.
     */
    private static final String[] SET_POINTS = {"spawn1","spawn2","cake1","cake2","shopitems1","shopitems2","shopblocks1","shopblocks2","gen1","gen2","diamond","lobby"};

    public CakeWarsCommand(CakeWarsPlugin plugin) {
        this.plugin = plugin;
        // The fallback is used when settings.prefix is absent. Every '&' becomes '§', including
        // any '&' meant as a literal character.
        this.prefix = plugin.getConfig().getString("settings.prefix", "&d&lCakeWars &r&7» &r").replace('&', '§');
    }

    @Override
    public boolean onCommand(CommandSender s, Command cmd, String l, String[] a) {
        // The pattern binding gives p for the rest of the method, and a console sender gets a
        // plain reply.
        if (!(s instanceof Player p)) { s.sendMessage("Player only."); return true; }
        if (a.length == 0) { MainMenuGUI.open(p); return true; }

        // Only the subcommand is matched case-insensitively. The arguments after it are passed on
        // exactly as typed.
        switch (a[0].toLowerCase()) {
            // With a name, the player joins the private session of that name, otherwise the public
            // queue. Any further arguments are ignored.
            case "join" -> { if (a.length >= 2) plugin.getMatchmakingManager().joinPrivateSession(p, a[1]); else plugin.getMatchmakingManager().joinPublicQueue(p); }
            case "leave", "quit" -> handleLeave(p);
            case "queue" -> p.sendMessage(prefix + "§7In queue: §e" + plugin.getMatchmakingManager().getQueueSize());
            // Without a name, the map picker opens so the player can choose a map for the private
            // session.
            case "private" -> { if (a.length >= 2) plugin.getMatchmakingManager().createPrivateSession(p, a[1]); else MapSelectGUI.openPrivateSelect(p); }
            case "admin" -> { if (perm(p)) AdminGUI.open(p); }
            case "create" -> handleCreate(p, a);
            case "set" -> handleSet(p, a);
            case "setname" -> handleSetName(p, a);
            case "seticon" -> handleSetIcon(p, a);
            case "settemplate" -> handleSetTemplate(p, a);
            case "savetemplate" -> handleSaveTemplate(p, a);
            case "save" -> { if (perm(p)) { plugin.getArenaManager().saveArenas(); p.sendMessage(prefix + "§aSaved!"); } }
            case "enable" -> handleEnable(p, a);
            case "list" -> handleList(p);
            case "info" -> handleInfo(p, a);
            case "tp" -> handleTp(p, a);
            case "back" -> handleBack(p);
            case "setlobby" -> handleSetLobby(p);
            case "delete", "remove" -> handleDelete(p, a);
            default -> MainMenuGUI.open(p);
        }
        // Returning true even after a failed or unknown subcommand stops Bukkit from printing the
        // usage text.
        return true;
    }

    private void handleLeave(Player p) {
        // The queue is checked first, so a player who is queued leaves only the queue and the game
        // lookup is skipped.
        if (plugin.getMatchmakingManager().isInAnyQueue(p.getUniqueId())) plugin.getMatchmakingManager().leaveQueue(p);
        else {
            GameInstance g = plugin.getArenaManager().getGameByPlayer(p.getUniqueId());
            if (g != null) g.onPlayerQuit(p.getUniqueId());
            else p.sendMessage(prefix + "§cYou are not in a queue or game.");
        }
    }

    private void handleCreate(Player p, String[] a) {
        if (!perm(p)) return;
        if (a.length < 2) { p.sendMessage(prefix + "§c/cw create <id>"); return; }
        // Creation is refused when the id is already taken, so an existing arena is never
        // overwritten.
        if (plugin.getArenaManager().getArena(a[1]) != null) { p.sendMessage(prefix + "§cAlready exists!"); return; }
        plugin.getArenaManager().createArena(a[1]);
        p.sendMessage(prefix + "§aArena §e" + a[1] + "§a created! Configure with §e/cw set " + a[1] + " <point>");
    }

    private void handleSet(Player p, String[] a) {
        if (!perm(p)) return;
        if (a.length < 3) { p.sendMessage(prefix + "§c/cw set <arena> <point>"); return; }
        Arena ar = plugin.getArenaManager().getArena(a[1]);
        if (ar == null) { p.sendMessage(prefix + "§cArena not found."); return; }
        // The position is read once. Cake and generator points go through
        // getBlock().getLocation(), which floors the coordinates and drops facing: standing at
        // 10.7, 64, -3.2 stores 10, 64, -4. Spawn, shop and lobby points keep the exact position
        // and facing.
        Location loc = p.getLocation();
        String pt = a[2].toLowerCase();
        switch (pt) {
            case "spawn1" -> ar.setSpawn1(loc);
            case "spawn2" -> ar.setSpawn2(loc);
            case "cake1" -> ar.setCake1(loc.getBlock().getLocation());
            case "cake2" -> ar.setCake2(loc.getBlock().getLocation());
            case "shopitems1" -> ar.setShopItems1(loc);
            case "shopitems2" -> ar.setShopItems2(loc);
            case "shopblocks1" -> ar.setShopBlocks1(loc);
            case "shopblocks2" -> ar.setShopBlocks2(loc);
            case "gen1" -> ar.setGenerator1(loc.getBlock().getLocation());
            case "gen2" -> ar.setGenerator2(loc.getBlock().getLocation());
            case "diamond" -> {
                // "diamond" adds one more generator on each call instead of replacing a point, and
                // "/cw set <arena> diamond clear" removes them all. Both branches return early
                // with their own message.
                if (a.length >= 4 && a[3].equalsIgnoreCase("clear")) { ar.clearDiamondGenerators(); p.sendMessage(prefix + "§eDiamond gens removed."); return; }
                ar.addDiamondGenerator(loc.getBlock().getLocation());
                p.sendMessage(prefix + "§aDiamond gen #" + ar.getDiamondGenerators().size() + " added!");
                return;
            }
            case "lobby" -> ar.setLobbySpawn(loc);
            // An unknown point returns before the confirmation line at the end, so nothing is
            // saved and nothing is reported as set.
            default -> { p.sendMessage(prefix + "§cUnknown point."); return; }
        }
        p.sendMessage(prefix + "§a" + pt + " §7set for §e" + ar.getId());
    }

    private void handleSetName(Player p, String[] a) {
        // When permission or arguments are missing, the method just returns without a usage
        // message.
        if (!perm(p) || a.length < 3) return;
        Arena ar = plugin.getArenaManager().getArena(a[1]);
        if (ar == null) { p.sendMessage(prefix + "§cNot found."); return; }
        // Every argument from index 2 on is joined with single spaces, so "/cw setname a1 Sky
        // Castle" stores "Sky Castle".
        ar.setDisplayName(String.join(" ", Arrays.copyOfRange(a, 2, a.length)));
        p.sendMessage(prefix + "§aName changed!");
    }

    private void handleSetIcon(Player p, String[] a) {
        if (!perm(p) || a.length < 3) return;
        Arena ar = plugin.getArenaManager().getArena(a[1]);
        if (ar == null) return;
        // Upper-casing lets "cake" match CAKE. An unknown name makes valueOf throw, and the catch
        // turns that into the invalid-material reply.
        try { ar.setIcon(Material.valueOf(a[2].toUpperCase())); p.sendMessage(prefix + "§aIcon changed!"); }
        catch (Exception e) { p.sendMessage(prefix + "§cInvalid material."); }
    }

    /** Saves the player's current world as a template under the given name. */
    private void handleSaveTemplate(Player p, String[] a) {
        // Whichever world the player stands in gets saved. After /cw tp, that is the cw_edit_
        // copy.
        if (!perm(p) || a.length < 2) { p.sendMessage(prefix + "§c/cw savetemplate <name>"); return; }
        p.sendMessage(prefix + "§7Saving template §e" + a[1] + "§7...");
        // Runs on the command thread, so the "Saving" line reaches the player before the copy
        // starts and the result line after it ends.
        if (WorldManager.saveAsTemplate(p.getWorld().getName(), a[1])) {
            p.sendMessage(prefix + "§aTemplate §e" + a[1] + "§a saved!");
        } else {
            p.sendMessage(prefix + "§cError saving template!");
        }
    }

    private void handleSetTemplate(Player p, String[] a) {
        // The template name is not checked here. handleTp reports a missing cw_templates folder
        // later.
        if (perm(p) && a.length >= 3) {
            Arena ar = plugin.getArenaManager().getArena(a[1]);
            if (ar == null) { p.sendMessage(prefix + "§cNot found."); return; }
            ar.setTemplateName(a[2]);
            p.sendMessage(prefix + "§aTemplate §e" + a[2] + "§a linked to §e" + a[1]);
        } else p.sendMessage(prefix + "§c/cw settemplate <arena> <template>");
    }

    private void handleEnable(Player p, String[] a) {
        if (!perm(p) || a.length < 2) return;
        Arena ar = plugin.getArenaManager().getArena(a[1]);
        if (ar == null) { p.sendMessage(prefix + "§cNot found."); return; }
        // Only arenas that report ready can move to WAITING, the state that handleList shows in
        // green.
        if (!ar.isReady()) { p.sendMessage(prefix + "§cNot ready! /cw info " + a[1]); return; }
        ar.setState(ArenaState.WAITING);
        p.sendMessage(prefix + "§aEnabled!");
    }

    private void handleList(Player p) {
        if (!perm(p)) return;
        p.sendMessage(prefix + "§6=== Arenas ===");
        for (Arena ar : plugin.getArenaManager().getAllArenas()) {
            // WAITING shows in green, PLAYING in red, and every other state in dark grey.
            String sc = ar.getState() == ArenaState.WAITING ? "§a" : ar.getState() == ArenaState.PLAYING ? "§c" : "§8";
            p.sendMessage("  §7- §e" + ar.getId() + " §7(" + ar.getDisplayName() + ") [" + sc + ar.getState() + "§7] " + (ar.isReady() ? "§a✓" : "§c✗"));
        }
    }

    private void handleInfo(Player p, String[] a) {
        if (perm(p) && a.length >= 2) {
            Arena ar = plugin.getArenaManager().getArena(a[1]);
            if (ar == null) { p.sendMessage(prefix + "§cNot found."); return; }
            // Details open in a GUI, not in chat.
            AdminGUI.openArenaDetail(p, ar);
        }
    }

    /**
     * Teleports to an editable copy of the arena's template, never to the template itself.
     * Flow:
     *   1. Copy cw_templates/<templateName>/ into the working dir "cw_edit_<templateName>" if it does not exist yet
     *   2. Load the working world if it is not loaded
     *   3. TP the player there so they can configure with /cw set
     */
    private void handleTp(Player p, String[] a) {
        // One message covers both missing permission and a missing arena argument.
        if (!perm(p) || a.length < 2) { p.sendMessage(prefix + "§c/cw tp <arena>"); return; }

        Arena ar = plugin.getArenaManager().getArena(a[1]);
        if (ar == null) { p.sendMessage(prefix + "§cArena not found."); return; }

        String tplName = ar.getTemplateName();

        // Verify template exists
        File tplSrc = new File(Bukkit.getWorldContainer(), "cw_templates" + File.separator + tplName);
        // Checking the template folder first means no copy is made from a missing source.
        if (!tplSrc.exists()) {
            p.sendMessage(prefix + "§cTemplate §e" + tplName + "§c not found in cw_templates/!");
            return;
        }

        // Working world name
        String editName = "cw_edit_" + tplName;
        // If the cw_edit_ world is already loaded, the copy and load steps are skipped and the
        // player is teleported straight there.
        World editWorld = Bukkit.getWorld(editName);

        if (editWorld == null) {
            // Copy template to working directory and load
            p.sendMessage(prefix + "§7Loading template §e" + tplName + "§7...");

            try {
                File editDir = new File(Bukkit.getWorldContainer(), editName);
                // Files are copied only when the working folder is absent, so edits from an
                // earlier session stay and later template changes are not copied over them.
                if (!editDir.exists()) {
                    // walkFileTree visits a directory before its files, so preVisitDirectory has
                    // created each target folder before visitFile copies into it. relativize moves
                    // each path onto the working folder: cw_templates/map/region/r.0.0.mca becomes
                    // cw_edit_map/region/r.0.0.mca.
                    Files.walkFileTree(tplSrc.toPath(), new SimpleFileVisitor<Path>() {
                        @Override
                        public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes at) throws IOException {
                            Files.createDirectories(editDir.toPath().resolve(tplSrc.toPath().relativize(d)));
                            return FileVisitResult.CONTINUE;
                        }
                        @Override
                        public FileVisitResult visitFile(Path f, BasicFileAttributes at) throws IOException {
                            String name = f.getFileName().toString();
                            // A copied uid.dat would give the copy the same world UID as the
                            // template, and a copied session.lock carries the template's lock, so
                            // both are skipped.
                            if (name.equals("session.lock") || name.equals("uid.dat")) return FileVisitResult.CONTINUE;
                            Files.copy(f, editDir.toPath().resolve(tplSrc.toPath().relativize(f)), StandardCopyOption.REPLACE_EXISTING);
                            return FileVisitResult.CONTINUE;
                        }
                    });
                }
                // Drop session.lock and uid.dat before loading the copy
                new File(editDir, "uid.dat").delete();
                // These deletes also run when the folder already existed, which clears files left
                // by an earlier load. If a file is absent, delete returns false and the result is
                // ignored.
                new File(editDir, "session.lock").delete();

                // createWorld loads the copied folder, or generates a fresh normal world without
                // structures if the folder has no world data.
                editWorld = new WorldCreator(editName)
                        .environment(World.Environment.NORMAL)
                        .generateStructures(false)
                        .createWorld();

                if (editWorld != null) {
                    // Auto-save is off, so the server's periodic save does not write the edit
                    // world. Mob spawning is turned off, and the time is set to a fixed value.
                    editWorld.setAutoSave(false);
                    editWorld.setGameRuleValue("doMobSpawning", "false");
                    editWorld.setTime(6000);
                }
            } catch (Exception ex) {
                // Any failure during copying or loading, including an IOException from the walk,
                // ends the command here with the exception message.
                p.sendMessage(prefix + "§cLoad error: " + ex.getMessage());
                return;
            }
        }

        // createWorld can return null, and that case reaches this check without an exception.
        if (editWorld == null) {
            p.sendMessage(prefix + "§cFailed to load world.");
            return;
        }

        // The player lands at the copy's own spawn point, not at any arena point.
        p.teleport(editWorld.getSpawnLocation());
        p.sendMessage(prefix + "§aTeleported to template §e" + tplName);
        p.sendMessage(prefix + "§7Configure with §e/cw set " + a[1] + " <point>");
        p.sendMessage(prefix + "§7When done: §e/cw savetemplate " + tplName + " §7then §e/cw back");
    }

    private void handleBack(Player p) {
        if (!perm(p)) return;
        // Uses the same lookup and fallbacks as getLobbyLocation.
        p.teleport(getLobbyLocation());
        p.sendMessage(prefix + "§aTeleported to lobby!");
    }

    private void handleSetLobby(Player p) {
        if (!perm(p)) return;
        Location loc = p.getLocation();
        FileConfiguration c = plugin.getConfig();
        // Each part is stored under its own key, and yaw and pitch are widened to double so
        // getLobbyLocation can read every value with getDouble.
        c.set("settings.lobby-location.world", loc.getWorld().getName());
        c.set("settings.lobby-location.x", loc.getX());
        c.set("settings.lobby-location.y", loc.getY());
        c.set("settings.lobby-location.z", loc.getZ());
        c.set("settings.lobby-location.yaw", (double) loc.getYaw());
        c.set("settings.lobby-location.pitch", (double) loc.getPitch());
        // The config is saved to disk right away, so the lobby survives a restart.
        plugin.saveConfig();
        p.sendMessage(prefix + "§aLobby set at your position! Players will be teleported here after each game.");
    }

    private void handleDelete(Player p, String[] a) {
        if (!perm(p) || a.length < 2) { p.sendMessage(prefix + "§c/cw delete <arena>"); return; }
        Arena ar = plugin.getArenaManager().getArena(a[1]);
        if (ar == null) { p.sendMessage(prefix + "§cNot found."); return; }
        if (ar.getState() == ArenaState.PLAYING) { p.sendMessage(prefix + "§cCannot delete, game in progress!"); return; }
        // The key includes the arena id, so confirmations for different arenas do not affect each
        // other.
        String key = "cw_delete_" + a[1];
        // A second /cw delete for the same arena while the flag is still set confirms the
        // deletion.
        if (p.hasMetadata(key)) {
            p.removeMetadata(key, plugin);
            // The arena is saved right after deletion, so the removal is written out as well.
            plugin.getArenaManager().deleteArena(a[1]);
            plugin.getArenaManager().saveArenas();
            p.sendMessage(prefix + "§aArena §e" + a[1] + "§a deleted!");
            p.sendMessage(prefix + "§7The template in cw_templates/ was NOT deleted.");
        } else {
            p.setMetadata(key, new FixedMetadataValue(plugin, true));
            p.sendMessage(prefix + "§c⚠ Are you sure you want to delete §e" + a[1] + "§c?");
            p.sendMessage(prefix + "§cType again §e/cw delete " + a[1] + "§c to confirm.");
            // The flag is cleared after 200 ticks, which is ten seconds at the normal rate. If the
            // deletion was already confirmed, the removal does nothing.
            Bukkit.getScheduler().runTaskLater(plugin, () -> p.removeMetadata(key, plugin), 200L);
        }
    }

    /** Get the configured lobby location, or default world spawn. */
    public static Location getLobbyLocation() {
        FileConfiguration c = CakeWarsPlugin.getInstance().getConfig();
        // The stored position is used only if its world is loaded. Otherwise settings.lobby-world
        // is used (default "world"), then the first loaded world, and in those cases the spawn
        // point is raised one block.
        if (c.contains("settings.lobby-location.world")) {
            World w = Bukkit.getWorld(c.getString("settings.lobby-location.world"));
            if (w != null) {
                return new Location(w,
                        c.getDouble("settings.lobby-location.x"),
                        c.getDouble("settings.lobby-location.y"),
                        c.getDouble("settings.lobby-location.z"),
                        (float) c.getDouble("settings.lobby-location.yaw"),
                        (float) c.getDouble("settings.lobby-location.pitch"));
            }
        }
        World w = Bukkit.getWorld(c.getString("settings.lobby-world", "world"));
        // Bukkit.getWorlds() lists loaded worlds, and its first entry is used when the named world
        // is not loaded.
        if (w == null) w = Bukkit.getWorlds().get(0);
        return w.getSpawnLocation().add(0, 1, 0);
    }

    private boolean perm(Player p) {
        // Sends the refusal itself, so callers just return on false.
        if (!p.hasPermission("cakewars.admin")) { p.sendMessage(prefix + "§cNo permission."); return false; }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String l, String[] a) {
        List<String> r = new ArrayList<>();
        // Non-admins are offered only join, leave, queue and private. Admins get the admin
        // subcommands as well.
        if (a.length == 1) {
            List<String> opts = new ArrayList<>(List.of("join","leave","queue","private"));
            if (s.hasPermission("cakewars.admin")) opts.addAll(List.of("create","set","setname","seticon","settemplate","savetemplate","save","enable","list","info","admin","tp","back","delete","setlobby"));
            StringUtil.copyPartialMatches(a[0], opts, r);
        } else if (a.length == 2 && s.hasPermission("cakewars.admin")) {
            // Arena ids are suggested as the second argument only to admins, for the listed
            // subcommands and for private. The two checks are separate.
            if (List.of("set","setname","seticon","settemplate","enable","info","tp","delete").contains(a[0].toLowerCase()))
                StringUtil.copyPartialMatches(a[1], new ArrayList<>(plugin.getArenaManager().getArenaIds()), r);
            if (a[0].equalsIgnoreCase("private"))
                StringUtil.copyPartialMatches(a[1], new ArrayList<>(plugin.getArenaManager().getArenaIds()), r);
        } else if (a.length == 3 && a[0].equalsIgnoreCase("set")) {
            // Point names come from SET_POINTS for the third argument of set.
            StringUtil.copyPartialMatches(a[2], Arrays.asList(SET_POINTS), r);
        } else if (a.length == 4 && a[0].equalsIgnoreCase("set") && a[2].equalsIgnoreCase("diamond")) {
            StringUtil.copyPartialMatches(a[3], List.of("clear"), r);
        }
        // copyPartialMatches keeps options that start with the typed text, ignoring case, and the
        // result is sorted alphabetically before it is returned.
        Collections.sort(r);
        return r;
    }
}
