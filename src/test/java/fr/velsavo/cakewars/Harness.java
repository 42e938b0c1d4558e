package fr.velsavo.cakewars;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.velsavo.cakewars.arena.Arena;
import fr.velsavo.cakewars.game.GameInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;

import standin.Console;

/**
 * Starts the stand-in server in a folder, loads the plugin from the test classpath as the console
 * loads a jar, and acts through the console's own lines.
 */
class Harness {

    final File dir;
    final List<String> out = new ArrayList<>();
    final Server server;
    private final Console console;

    Harness(File dir) throws Exception {
        this.dir = dir;
        server = new Server(dir, out::add);
        // The plugin comes from the test class loader, not from a jar file.
        server.loadPlugin(CakeWarsPlugin.class.getClassLoader());
        console = new Console(server);
    }

    CakeWarsPlugin plugin() { return CakeWarsPlugin.getInstance(); }
    Player player(String name) { return server.getPlayerExact(name); }
    Arena arena(String id) { return plugin().getArenaManager().getArena(id); }
    GameInstance game(String name) { return plugin().getArenaManager().getGameByPlayer(player(name).getUniqueId()); }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) {
        // Only lines printed from here on are returned, so each call sees its own output.
        int from = out.size();
        for (String l : lines) console.handle(l);
        // Copied, because subList is a view of out that later runs would change.
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /**
     * alice (op) and bob online; arena a1 with every point, its template saved from the default
     * world, enabled. alice's side: spawn 10 64 0, cake 8 64 0, iron 12 64 2, shops 10 64 ±4.
     */
    void readyArena() {
        run("join alice op", "join bob", "alice /cw savetemplate a1", "alice /cw create a1");
        // Pairs of point name and coordinates; the loop below steps by 2.
        String[] points = {"spawn1", "10 64 0", "spawn2", "-10 64 0", "cake1", "8 64 0", "cake2", "-8 64 0",
                "gen1", "12 64 2", "gen2", "-12 64 2", "shopitems1", "10 64 4", "shopblocks1", "10 64 -4",
                "diamond", "0 64 10", "lobby", "0 70 0"};
        // goto comes first, because set records the player's current position.
        for (int i = 0; i < points.length; i += 2) run("alice goto " + points[i + 1], "alice /cw set a1 " + points[i]);
        run("alice /cw enable a1");
    }

    /** readyArena, then alice (player 1) and bob matched by the public queue and past the countdown. */
    GameInstance match() {
        readyArena();
        // 101 ticks take the match past the 5-second countdown to GO.
        run("alice /cw join", "bob /cw join", "tick 101");
        return game("alice");
    }

    static void assertPrinted(List<String> lines, String... parts) {
        // Each part must appear inside some line, in any order and possibly the same line.
        for (String part : parts) assertTrue(lines.stream().anyMatch(l -> l.contains(part)), "\"" + part + "\" in " + lines);
    }

    static void assertNotPrinted(List<String> lines, String part) {
        assertFalse(lines.stream().anyMatch(l -> l.contains(part)), "\"" + part + "\" not in " + lines);
    }
}
