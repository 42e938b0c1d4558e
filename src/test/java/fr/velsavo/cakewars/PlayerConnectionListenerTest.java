/*
 * Covers the ways a player leaves: quitting or /cw leave, while queued, while hosting a private
 * session, during the countdown, and in a running match. It checks the queue count, the sessions
 * menu, titles, inventory restores and the arena state, all through Harness console lines. A
 * departure in a match hands the other player the win, and the match world is released 60 ticks
 * later.
 */
package fr.velsavo.cakewars;

import static fr.velsavo.cakewars.Harness.assertNotPrinted;
import static fr.velsavo.cakewars.Harness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.velsavo.cakewars.arena.ArenaState;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A disconnect, or /cw leave, takes a player out of queues, sessions and matches. */
class PlayerConnectionListenerTest {

    @TempDir File dir;

    @Test
    void quitLeavesTheQueueAndDropsTheHostedSession() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        h.run("bob /cw join", "join carol", "carol /cw private a1");
        // Main menu slot 13 opens Maps and slot 26 opens Sessions. Carol's session shows in slot
        // 0.
        assertPrinted(h.run("alice /cw", "alice click 13", "alice click 26"), "[alice] opened CakeWars - Sessions: 0=");
        h.run("bob quit", "carol quit");
        assertPrinted(h.run("alice /cw queue"), "In queue: 0");
        // After both quits the queue is empty and the sessions menu shows only the empty
        // placeholder in slot 13.
        assertPrinted(h.run("alice /cw", "alice click 13", "alice click 26"), "[alice] opened CakeWars - Sessions: 13=Aucune session");
    }

    @Test
    void quitInAMatchGivesTheOpponentTheVictory() throws Exception {
        Harness h = new Harness(dir);
        h.run("join alice op", "join bob");
        h.player("alice").getInventory().addItem(new ItemStack(Material.BOOK));
        Player bob = h.player("bob");
        bob.getInventory().addItem(new ItemStack(Material.BOOK));
        // Both players hold a book before the match, so each restore can be seen.
        h.match();
        assertPrinted(h.run("bob quit"), "[alice] title VICTORY! | Opponent disconnected");
        // Bob's book is back at once, given by the quit handler before the match ends.
        assertEquals(Material.BOOK, bob.getInventory().getItem(0).getType());
        h.run("tick 59");
        // The arena stays PLAYING for 59 ticks. On the 60th, alice goes to the lobby world spawn
        // with her book, the arena is WAITING again and no game is left for her.
        assertEquals(ArenaState.PLAYING, h.arena("a1").getState());
        assertPrinted(h.run("tick 1"), "[alice] at world 0.5 65.0 0.5");
        assertEquals(Material.BOOK, h.player("alice").getInventory().getItem(0).getType());
        assertEquals(ArenaState.WAITING, h.arena("a1").getState());
        assertNull(h.game("alice"));
    }

    @Test
    void leaveOrQuitDuringTheCountdownStopsIt() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        h.run("alice /cw join", "bob /cw join", "bob /cw leave");
        // With bob gone, 101 ticks pass without GO, and alice was never given the kit.
        assertNotPrinted(h.run("tick 101"), "GO!");
        assertEquals(ArenaState.WAITING, h.arena("a1").getState());
        assertNull(h.player("alice").getInventory().getItem(0));
        h.run("alice /cw join", "bob /cw join", "tick 50", "bob quit");
        // A quit halfway through the countdown, at 50 ticks, stops it too.
        assertNotPrinted(h.run("tick 51"), "GO!");
    }

    @Test
    void leaveInAMatchForfeitsIt() throws Exception {
        Harness h = new Harness(dir);
        h.match();
        // Leaving a match is treated as a disconnect and the opponent wins.
        assertPrinted(h.run("alice /cw leave"), "[bob] title VICTORY! | Opponent disconnected");
        List<String> out = h.run("tick 60");
        assertPrinted(out, "[alice] at world 0.5 65.0 0.5", "[bob] at world 0.5 65.0 0.5");
        assertEquals(ArenaState.WAITING, h.arena("a1").getState());
        // Once both are out, a further leave finds nothing to leave.
        assertPrinted(h.run("alice /cw leave"), "You are not in a queue or game.");
    }
}
