/*
 * Manages per-game worlds copied from template folders under cw_templates in the server's world
 * container. cloneAndLoad copies a template to a folder named with the cw_game_ prefix and a
 * random suffix. It then loads that folder with autosave off and fixed game rules. unloadAndDelete
 * later moves the players out, unloads the world without saving and deletes its folder.
 * saveAsTemplate goes the other way and writes a world folder back as a template, with
 * copyDirectory and deleteDirectory doing the recursive file work.
 */
package fr.velsavo.cakewars.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;

/**
 * Gestion des mondes de partie.
 * Flux : template (cw_templates/<name>) → clone (cw_game_XXXXXXXX) → jeu → unload + delete.
 */
public class WorldManager {

    /**
     * unloadAndDelete refuses any name without this prefix, so it only deletes folders named the
     * way cloneAndLoad names them.
     */
    private static final String GAME_PREFIX = "cw_game_";

    /** Crée une copie du template et la charge. Retourne null si erreur. */
    public static World cloneAndLoad(String templateName) {
        File container = Bukkit.getWorldContainer();
        File templateDir = new File(container, "cw_templates" + File.separator + templateName);
        if (!templateDir.exists() || !templateDir.isDirectory()) {
            Bukkit.getLogger().severe("[CakeWars] Template introuvable: " + templateDir.getAbsolutePath());
            return null;
        }

        // The first eight characters of a random UUID string are hex digits, which gives names
        // like cw_game_3f2a9c1b.
        String safeName = GAME_PREFIX + UUID.randomUUID().toString().substring(0, 8);
        File gameDir = new File(container, safeName);

        try {
            copyDirectory(templateDir.toPath(), gameDir.toPath());
        } catch (IOException e) {
            Bukkit.getLogger().severe("[CakeWars] Erreur copie monde: " + e.getMessage());
            return null;
        }

        // Supprimer files de session pour éviter les conflits UID
        new File(gameDir, "uid.dat").delete();
        new File(gameDir, "session.lock").delete();

        // The folder of this name already holds the copied files, so the template's terrain is
        // loaded instead of being generated.
        WorldCreator wc = new WorldCreator(safeName);
        wc.environment(World.Environment.NORMAL);
        wc.generateStructures(false);
        World world = wc.createWorld();

        if (world != null) {
            // Autosave is off and unloadAndDelete passes false to unloadWorld, so nothing played
            // in the game is written back before deletion.
            world.setAutoSave(false);
            world.setKeepSpawnInMemory(false);
            world.setGameRuleValue("doMobSpawning", "false");
            world.setGameRuleValue("doDaylightCycle", "false");
            world.setGameRuleValue("doWeatherCycle", "false");
            world.setGameRuleValue("announceAdvancements", "false");
            world.setGameRuleValue("doFireTick", "false");
            // The time set here stays put because the daylight cycle is disabled above.
            world.setTime(6000L);
        }
        return world;
    }

    /** Décharge et supprime le monde de partie clone. */
    public static void unloadAndDelete(String worldName) {
        if (!worldName.startsWith(GAME_PREFIX)) return;
        World world = Bukkit.getWorld(worldName);
        if (world != null) {
            // Players are sent to the spawn of the first loaded world before the unload, because
            // Bukkit does not unload a world that still has players in it.
            World main = Bukkit.getWorlds().get(0);
            world.getPlayers().forEach(p -> p.teleport(main.getSpawnLocation()));
            Bukkit.unloadWorld(world, false);
        }
        // The folder is deleted even when no loaded world has this name, which clears a leftover
        // folder.
        File dir = new File(Bukkit.getWorldContainer(), worldName);
        if (dir.exists()) deleteDirectory(dir);
    }

    /** Sauvegarde le monde actif comme template. */
    public static boolean saveAsTemplate(String worldName, String templateName) {
        World world = Bukkit.getWorld(worldName);
        // Saving first writes a loaded world's chunks to disk, so the copy shows its current
        // state; a world that is not loaded is copied as it is on disk.
        if (world != null) world.save();

        File container = Bukkit.getWorldContainer();
        File worldDir = new File(container, worldName);
        File templatesRoot = new File(container, "cw_templates");
        templatesRoot.mkdirs();
        File templateDir = new File(templatesRoot, templateName);
        // The world is copied beside the old template, which is replaced only once the copy is
        // complete: it is removed, not copied over, because REPLACE_EXISTING only overwrites files
        // and would leave stale ones behind.
        File copyDir = new File(templatesRoot, templateName + ".saving");
        if (copyDir.exists()) deleteDirectory(copyDir);

        try {
            copyDirectory(worldDir.toPath(), copyDir.toPath());
            new File(copyDir, "uid.dat").delete();
            new File(copyDir, "session.lock").delete();
            if (templateDir.exists()) deleteDirectory(templateDir);
            // The move runs only after the old template is gone, so the target path does not
            // exist.
            Files.move(copyDir.toPath(), templateDir.toPath());
            return true;
        } catch (IOException e) {
            // On failure the partial .saving copy is removed before false is returned.
            deleteDirectory(copyDir);
            Bukkit.getLogger().severe("[CakeWars] Erreur sauvegarde template: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks the same path that cloneAndLoad reads, so a true result passes cloneAndLoad's
     * directory check.
     */
    public static boolean templateExists(String name) {
        File dir = new File(Bukkit.getWorldContainer(), "cw_templates" + File.separator + name);
        return dir.exists() && dir.isDirectory();
    }

    private static void copyDirectory(Path source, Path target) throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // Each directory is created before its files are visited, so every copy target has
                // a parent. relativize maps each source path to the same place under target.
                Files.createDirectories(target.resolve(source.relativize(dir)));
                return FileVisitResult.CONTINUE;
            }
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                String name = file.getFileName().toString();
                // Session files are skipped here, so neither clones nor templates carry the source
                // world's UID or lock.
                if (name.equals("session.lock") || name.equals("uid.dat")) return FileVisitResult.CONTINUE;
                Files.copy(file, target.resolve(source.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        // Contents go first because a directory can only be deleted once it is empty. listFiles
        // gives null for a non-directory, and failed deletes go unreported.
        if (files != null) for (File f : files) { if (f.isDirectory()) deleteDirectory(f); else f.delete(); }
        dir.delete();
    }
}
