/*
 * Plays a match built by Harness.match, with alice as player 1 on the +x side and bob as player 2
 * on the -x side. It checks generator drops, cake bites and their cooldown, which blocks may be
 * broken, and the two outcomes of a fatal hit: a respawn while the player's cake stands, or the
 * end of the game once it is gone. Results are read from blocks, dropped item entities,
 * inventories, game modes and printed lines.
 */
package fr.velsavo.cakewars;

import static fr.velsavo.cakewars.Harness.assertNotPrinted;
import static fr.velsavo.cakewars.Harness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.velsavo.cakewars.arena.ArenaState;
import fr.velsavo.cakewars.game.GameInstance;

import java.io.File;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Cake;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of a match: generators, cakes, blocks, death and victory. */
class GameListenerTest {

    @TempDir File dir;

    @Test
    void generatorsDropIronUpToTheCapAndDiamonds() throws Exception {
        Harness h = new Harness(dir);
        World w = h.match().getGameWorld();
        h.run("tick 600");
        assertEquals(1, count(w, new Location(w, 0, 64, 10), Material.DIAMOND));
        // After 1000 more ticks the count stops at 32, which is the cap.
        assertEquals(15, count(w, new Location(w, 12, 64, 2), Material.IRON_INGOT));
        h.run("tick 1000");
        assertEquals(32, count(w, new Location(w, 12, 64, 2), Material.IRON_INGOT));
        h.run("alice goto 12 64 2", "alice pickup");
        // Slot 0 holds the starting sword, so the picked-up iron lands in slot 1 as one stack of
        // 32.
        assertEquals(32, h.player("alice").getInventory().getItem(1).getAmount());
    }

    /**
     * Counts item entities, not stack amounts, within 3 blocks on each axis. 32 therefore means 32
     * separate drops of one ingot each.
     */
    private static long count(World w, Location at, Material type) {
        return w.getNearbyEntities(at, 3, 3, 3).stream().filter(e -> e instanceof Item i && i.getItemStack().getType() == type).count();
    }

    @Test
    void enemyCakeGoesBiteByBiteAndOwnCakeIsRefused() throws Exception {
        Harness h = new Harness(dir);
        World w = h.match().getGameWorld();
        // Bob's cake is cake2 at -8 64 0, so his own bite is refused and its bites stay at 0.
        assertPrinted(h.run("bob use -8 64 0"), "[bob] CakeWars » You cannot eat your own cake!");
        assertEquals(0, ((Cake) w.getBlockAt(-8, 64, 0).getBlockData()).getBites());
        assertPrinted(h.run("alice use -8 64 0"), "[bob] CakeWars » alice ate a slice! 5 remaining");
        // A bite right after another is silently refused. The loop sleeps 1001 ms in real time
        // before each bite, so each one lands past that cooldown.
        assertNotPrinted(h.run("alice use -8 64 0"), "remaining");
        for (int left = 4; left >= 0; left--) {
            Thread.sleep(1001);
            // Counting down from 5 makes six bites in all; after the last one the block turns to
            // AIR and player 2's cake is announced eaten.
            assertPrinted(h.run("alice use -8 64 0"), "alice ate a slice! " + left + " remaining");
        }
        assertPrinted(h.out, "Player 2 cake has been eaten!");
        assertEquals(Material.AIR, w.getBlockAt(-8, 64, 0).getType());
        // Alice's own cake at 8 64 0 is untouched.
        assertEquals(Material.CAKE, w.getBlockAt(8, 64, 0).getType());
    }

    @Test
    void cakesCannotBeBrokenWhilePlacedBlocksAndTerrainCan() throws Exception {
        Harness h = new Harness(dir);
        GameInstance game = h.match();
        World w = game.getGameWorld();
        h.run("alice place 5 64 5 WHITE_WOOL");
        assertTrue(game.isPlayerPlacedBlock(new Location(w, 5, 64, 5)));
        // Alice breaks her wool and bob's side cake, bob breaks alice's cake and terrain at 4 63
        // 4. Only the wool and the terrain disappear.
        h.run("alice break 5 64 5", "alice break 8 64 0", "bob break -8 64 0", "bob break 4 63 4");
        assertEquals(Material.AIR, w.getBlockAt(5, 64, 5).getType());
        assertEquals(Material.CAKE, w.getBlockAt(8, 64, 0).getType());
        assertEquals(Material.CAKE, w.getBlockAt(-8, 64, 0).getType());
        assertEquals(Material.AIR, w.getBlockAt(4, 63, 4).getType());
    }

    @Test
    void fatalHitWithTheCakeStandingRespawnsAtOwnSpawn() throws Exception {
        Harness h = new Harness(dir);
        String world = h.match().getGameWorldName();
        // A hit of 5 leaves 15 health, which is not fatal, so no title is sent.
        assertNotPrinted(h.run("bob hurt 5"), "title");
        Player bob = h.player("bob");
        assertEquals(15.0, bob.getHealth());
        List<String> out = h.run("bob hurt 100");
        // The fatal hit sends bob to the lobby point 0 70 0 as a spectator with an empty inventory
        // and credits alice.
        assertPrinted(out, "[bob] at " + world + " 0.0 70.0 0.0", "[alice] CakeWars » bob killed by alice!");
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        assertTrue(bob.getInventory().getItem(0) == null);
        out = h.run("tick 100");
        // 100 ticks show the countdown from 5s down to 1s. The respawn comes on the 101st tick, at
        // spawn2 -10 64 0 with 20 health and the wooden sword.
        assertPrinted(out, "[bob] title DEATH | Respawn in 5s", "[bob] title DEATH | Respawn in 1s");
        assertNotPrinted(out, "RESPAWN");
        assertPrinted(h.run("tick 1"), "[bob] at " + world + " -10.0 64.0 0.0", "[bob] title RESPAWN! | ");
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        assertEquals(20.0, bob.getHealth());
        assertEquals(Material.WOODEN_SWORD, bob.getInventory().getItem(0).getType());
    }

    @Test
    void fatalHitWithoutCakeEndsTheGameAndRestoresThePlayers() throws Exception {
        Harness h = new Harness(dir);
        // Alice gets books before the match starts, so the restore of her inventory after the game
        // can be checked.
        h.run("join alice op");
        h.player("alice").getInventory().addItem(new ItemStack(Material.BOOK, 3));
        // With rewards on, the win runs a console give command.
        h.plugin().getConfig().set("rewards.enabled", true);
        GameInstance game = h.match();
        Block cake = game.getGameWorld().getBlockAt(8, 64, 0);
        Cake data = (Cake) cake.getBlockData();
        // Five bites leave one slice, so bob's single bite finishes alice's cake1.
        data.setBites(5);
        cake.setBlockData(data);
        assertPrinted(h.run("bob use 8 64 0"), "bob ate a slice! 0 remaining", "Player 1 cake has been eaten!");

        List<String> out = h.run("alice hurt 100");
        assertPrinted(out, "[alice] title ELIMINATED | Your cake was destroyed...", "[bob] title VICTORY! | GG!",
                "[bob] CakeWars » bob won the game!", "[console] give bob diamond 5", "[bob] Victoire ! Bien joué.");
        // Leaving after the game has ended does not repeat the reward.
        assertNotPrinted(h.run("alice /cw leave"), "give bob");
        assertNotPrinted(h.run("tick 99"), "at world");
        // Both players return to the lobby world spawn exactly 100 ticks after the win, not after
        // 99.
        assertPrinted(h.run("tick 1"), "[alice] at world 0.5 65.0 0.5", "[bob] at world 0.5 65.0 0.5");
        Player alice = h.player("alice");
        assertEquals(Material.BOOK, alice.getInventory().getItem(0).getType());
        assertEquals(3, alice.getInventory().getItem(0).getAmount());
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertEquals(null, h.player("bob").getInventory().getItem(0));
        assertEquals(ArenaState.WAITING, h.arena("a1").getState());
        h.run("tick 5");
        // Five ticks after that, the cloned match world's folder is gone.
        assertFalse(new File(dir, game.getGameWorldName()).exists());
    }
}
