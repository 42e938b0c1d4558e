/*
 * Exercises what runs outside a match: plugin start and stop, the menus by slot, arena setup
 * commands and their refusals, persistence in arenas.yml across a restart, two-step deletion,
 * template saving and edit copies, the lobby teleport, public, per-map and private matchmaking,
 * the sessions menu limit and tab completion. Every test starts a fresh server in its own
 * temporary folder through Harness, acts through console lines, and checks printed lines, files on
 * disk and arena state.
 */
package fr.velsavo.cakewars;

import static fr.velsavo.cakewars.Harness.assertNotPrinted;
import static fr.velsavo.cakewars.Harness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.velsavo.cakewars.arena.Arena;
import fr.velsavo.cakewars.arena.ArenaState;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs outside a match: start, menus, arena setup and matchmaking. */
class PluginJobsTest {

    @TempDir File dir;

    @Test
    void startWritesConfigAndStopEndsGamesAndSavesArenas() throws Exception {
        Harness h = new Harness(dir);
        assertTrue(new File(dir, "plugins/CakeWars/config.yml").isFile());
        assertPrinted(h.out, "[CakeWars]", "Ready!");
        h.match();
        int from = h.out.size();
        h.server.stop();
        // Stopping the server during a match warns the players, sends them to the lobby world
        // spawn and writes arenas.yml.
        assertPrinted(h.out.subList(from, h.out.size()), "[bob] CakeWars » Serveur en arrêt !", "[alice] at world 0.5 65.0 0.5");
        assertTrue(Files.readString(new File(dir, "plugins/CakeWars/arenas.yml").toPath()).contains("a1:"));
    }

    @Test
    void mainMenuShowsAdminToOpsOnly() throws Exception {
        Harness h = new Harness(dir);
        h.run("join alice op", "join bob");
        assertPrinted(h.run("alice /cw"), "[alice] opened CakeWars - Menu: 11=Jouer 13=Choisir une map 15=Admin 22=Stats");
        // An unknown subcommand from a player still opens the main menu. Without op, slot 15 is
        // absent and clicking it opens nothing.
        assertPrinted(h.run("bob /cw nothing"), "[bob] opened CakeWars - Menu: 11=Jouer 13=Choisir une map 22=Stats");
        assertNotPrinted(h.run("bob click 15"), "opened");
    }

    @Test
    void arenaSetupConfirmsRefusesAndEnablesOnceReady() throws Exception {
        Harness h = new Harness(dir);
        h.run("join alice op", "join bob");
        // Without op, setup commands are refused.
        assertPrinted(h.run("bob /cw create x"), "No permission.");
        assertPrinted(h.run("alice /cw create a1"), "Arena a1 created!");
        assertPrinted(h.run("alice /cw create a1"), "Already exists!");
        // Enabling is refused while required points are missing, and the message points to /cw
        // info.
        assertPrinted(h.run("alice /cw enable a1"), "Not ready! /cw info a1");
        assertPrinted(h.run("alice /cw set a1 nowhere"), "Unknown point.");
        assertPrinted(h.run("alice /cw seticon a1 NOPE"), "Invalid material.");
        assertPrinted(h.run("alice /cw seticon a1 diamond", "alice /cw setname a1 Grand Gateau", "alice /cw settemplate a1 t1"),
                "Icon changed!", "Name changed!", "Template t1 linked to a1");
        assertPrinted(h.run("alice goto 3.7 64 -2.2", "alice /cw set a1 cake1", "alice /cw set a1 spawn1"), "cake1 set for a1", "spawn1 set for a1");
        Arena a = h.arena("a1");
        // From 3.7 64 -2.2, cake1 keeps the block x of 3.0 while spawn1 keeps the exact z of -2.2.
        assertEquals(3.0, a.getCake1().getX());
        assertEquals(-2.2, a.getSpawn1().getZ());
        // Each diamond set adds one more generator, so the second call reports #2. clear empties
        // the list.
        assertPrinted(h.run("alice /cw set a1 diamond", "alice /cw set a1 diamond"), "Diamond gen #2 added!");
        assertPrinted(h.run("alice /cw set a1 diamond clear"), "Diamond gens removed.");
        assertTrue(a.getDiamondGenerators().isEmpty());
        for (String p : List.of("spawn2", "cake2", "gen1", "gen2")) h.run("alice /cw set a1 " + p);
        // Spawns, cakes and iron gens alone are not enough.
        assertPrinted(h.run("alice /cw enable a1"), "Not ready!");
        // Adding the lobby makes a1 ready, even with no shops and no diamond gens, and enabling
        // moves it to WAITING.
        assertPrinted(h.run("alice /cw set a1 lobby", "alice /cw enable a1"), "Enabled!");
        assertEquals(ArenaState.WAITING, a.getState());
        assertEquals(Material.DIAMOND, a.getIcon());
        assertEquals("Grand Gateau", a.getDisplayName());
    }

    @Test
    void listAndInfoShowStateAndPoints() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        h.run("alice /cw create a2", "alice /cw set a2 spawn1");
        assertPrinted(h.run("alice /cw list"), "- a1 (a1) [WAITING] ✓", "- a2 (a2) [DISABLED] ✗");
        // The details view puts the points in slots 10 to 16 with a check or cross each, and the
        // diamond gen count in slot 19.
        assertPrinted(h.run("alice /cw info a2"), "[alice] opened Arène: a2: 10=✓ spawn1 11=✗ spawn2 12=✗ cake1 13=✗ cake2 14=✗ gen1 (fer) 15=✗ gen2 (fer) 16=✗ lobby 19=Diamond gens: 0");
        assertPrinted(h.run("alice /cw info zz"), "Not found.");
    }

    @Test
    void arenasComeBackAfterRestart() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        h.run("alice /cw create a2", "alice /cw save");
        h.server.stop();
        String yml = Files.readString(new File(dir, "plugins/CakeWars/arenas.yml").toPath());
        // Each point key must appear in the saved file.
        for (String key : List.of("spawn1:", "spawn2:", "cake1:", "cake2:", "shopItems1:", "shopBlocks1:", "gen1:", "gen2:", "lobby:", "count: 1"))
            assertTrue(yml.contains(key), key);

        // A second server in the same folder loads the arenas back. a1 keeps WAITING, a2 stays
        // DISABLED, and the points are bound to the world named "world".
        Harness again = new Harness(dir);
        Arena a1 = again.arena("a1");
        assertEquals(ArenaState.WAITING, a1.getState());
        assertEquals(ArenaState.DISABLED, again.arena("a2").getState());
        assertEquals(8.0, a1.getCake1().getX());
        assertEquals(Bukkit.getWorld("world"), a1.getCake1().getWorld());
        assertEquals(10.0, a1.getDiamondGenerators().get(0).getZ());
        assertEquals(4.0, a1.getShopItems1().getZ());
    }

    @Test
    void deleteAsksThenDeletesAndForgetsAfter200Ticks() throws Exception {
        Harness h = new Harness(dir);
        h.run("join alice op", "alice /cw create a1", "alice /cw create a2");
        assertPrinted(h.run("alice /cw delete a1"), "Are you sure you want to delete a1?");
        // Deletion needs the same command twice. The second call removes the arena and rewrites
        // arenas.yml without it.
        assertPrinted(h.run("alice /cw delete a1"), "Arena a1 deleted!");
        assertNull(h.arena("a1"));
        assertFalse(Files.readString(new File(dir, "plugins/CakeWars/arenas.yml").toPath()).contains("a1:"));
        h.run("alice /cw delete a2", "tick 200");
        // 200 ticks after the first call the pending confirmation has lapsed, so the delete asks
        // again.
        assertPrinted(h.run("alice /cw delete a2"), "Are you sure");
        assertNotNull(h.arena("a2"));
        h.arena("a2").setState(ArenaState.PLAYING);
        h.run("tick 200");
        // A PLAYING arena is refused even on the confirming call.
        assertPrinted(h.run("alice /cw delete a2", "alice /cw delete a2"), "Cannot delete, game in progress!");
        assertNotNull(h.arena("a2"));
    }

    @Test
    void templateIsSavedWithoutLockAndTpLoadsAnEditCopy() throws Exception {
        Harness h = new Harness(dir);
        h.run("join alice op", "alice /cw create a1", "alice /cw settemplate a1 t1");
        // tp fails while the linked template folder does not exist yet.
        assertPrinted(h.run("alice /cw tp a1"), "Template t1 not found in cw_templates/!");
        assertPrinted(h.run("alice /cw savetemplate t1"), "Template t1 saved!");
        File tpl = new File(dir, "cw_templates/t1");
        assertTrue(new File(tpl, "level.dat").isFile());
        // The saved copy leaves out uid.dat and session.lock.
        assertFalse(new File(tpl, "uid.dat").exists());
        assertFalse(new File(tpl, "session.lock").exists());
        // A dangling symbolic link in the world folder makes the copy fail.
        Files.createSymbolicLink(new File(dir, "world/broken.dat").toPath(), new File(dir, "world/missing.dat").toPath());
        assertPrinted(h.run("alice /cw savetemplate t1"), "Error saving template!");
        assertTrue(new File(tpl, "level.dat").isFile());
        // After the failed save the earlier template is still intact, and cw_templates holds only
        // t1.
        assertEquals(List.of("t1"), List.of(new File(dir, "cw_templates").list()));
        List<String> out = h.run("alice /cw tp a1");
        // tp copies the template into the cw_edit_t1 world, loads it, and teleports there.
        assertPrinted(out, "[alice] at cw_edit_t1 ", "When done: /cw savetemplate t1 then /cw back");
        assertTrue(new File(dir, "cw_edit_t1/level.dat").isFile());
        assertNotNull(Bukkit.getWorld("cw_edit_t1"));
    }

    @Test
    void backGoesToTheSetLobbyOrTheLobbyWorldSpawn() throws Exception {
        Harness h = new Harness(dir);
        h.run("join alice op");
        // With no lobby set, back goes to the spawn of "world", 0.5 65 0.5.
        assertPrinted(h.run("alice /cw back"), "[alice] at world 0.5 65.0 0.5", "Teleported to lobby!");
        h.run("alice goto 5 70 -5", "alice /cw setlobby", "alice goto 0 64 0");
        assertTrue(Files.readString(new File(dir, "plugins/CakeWars/config.yml").toPath()).contains("lobby-location"));
        // setlobby stores the location under lobby-location in config.yml, and back uses it from
        // then on.
        assertPrinted(h.run("alice /cw back"), "[alice] at world 5.0 70.0 -5.0");
    }

    @Test
    void twoPublicJoinsStartAGameInAClonedWorld() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        assertPrinted(h.run("alice /cw join"), "[alice] CakeWars » Tu as rejoint la file d'attente ! (1 en attente)");
        assertPrinted(h.run("alice /cw join"), "Tu es déjà en file d'attente !");
        // A leave empties the queue, as seen from another player.
        assertPrinted(h.run("alice /cw leave", "bob /cw queue"), "Tu as quitté la file d'attente.", "In queue: 0");
        h.run("alice /cw join");
        List<String> out = h.run("bob /cw join");
        // The second join matches at once and teleports both players into a cw_game_ world cloned
        // into the server folder, with cake2 already in place.
        assertPrinted(out, "[bob] CakeWars » Match trouvé ! vs alice sur a1", "[alice] at cw_game_", "[bob] at cw_game_");
        String world = h.game("alice").getGameWorldName();
        assertTrue(new File(dir, world).isDirectory());
        assertEquals(ArenaState.STARTING, h.arena("a1").getState());
        assertEquals(Material.CAKE, Bukkit.getWorld(world).getBlockAt(-8, 64, 0).getType());
        out = h.run("tick 101");
        // 101 ticks run the countdown from 5 to 1 and then GO. The arena becomes PLAYING and the
        // sword sits in slot 0.
        assertPrinted(out, "[alice] title 5 | Get ready...", "[bob] title 1 | Get ready...", "[alice] title GO! | ");
        assertEquals(ArenaState.PLAYING, h.arena("a1").getState());
        assertEquals(Material.WOODEN_SWORD, h.player("bob").getInventory().getItem(0).getType());
        assertPrinted(h.run("alice /cw join"), "Tu es déjà en partie !");
    }

    @Test
    void mapQueueMatchesTwoPlayersOnTheChosenArena() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        h.run("alice /cw create a2");
        // The maps menu lists only a1; a2 was created but never made ready.
        assertPrinted(h.run("alice /cw", "alice click 13"), "[alice] opened CakeWars - Maps: 0=a1 22=Retour 26=Sessions Privées");
        assertPrinted(h.run("alice click 22"), "[alice] opened CakeWars - Menu");
        assertPrinted(h.run("alice click 13", "alice click 26"), "[alice] opened CakeWars - Sessions: 13=Aucune session 22=Retour");
        assertPrinted(h.run("alice click 22", "alice click 0"), "Tu as rejoint la file pour a1 (1 en attente)");
        // Bob's click on the same arena completes alice's map queue.
        assertPrinted(h.run("bob /cw", "bob click 13", "bob click 0"), "Match trouvé ! vs bob sur a1");
        assertEquals(ArenaState.STARTING, h.arena("a1").getState());
    }

    @Test
    void privateSessionByCodeStartsAndLeaveCancels() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        String code = code(h.run("alice /cw private a1"));
        assertPrinted(h.run("alice /cw leave"), "Session privée annulée.");
        // A cancelled session's code no longer resolves.
        assertPrinted(h.run("bob /cw join " + code), "Session introuvable.");
        code = code(h.run("alice /cw private a1"));
        assertPrinted(h.run("alice /cw join " + code), "C'est ta propre session !");
        String other = code(h.run("join carol", "carol /cw private a1"));
        // Codes are accepted in lower case.
        assertPrinted(h.run("alice /cw join " + other.toLowerCase()), "[alice] CakeWars » Match trouvé ! vs carol");
        assertNotNull(h.game("carol"));
        // Alice's own session disappears when she joins carol's.
        assertPrinted(h.run("bob /cw join " + code), "Session introuvable.");
        // A player already in a match cannot join another session.
        assertPrinted(h.run("alice /cw join " + code(h.run("bob /cw private a1"))), "[alice] CakeWars » Tu es déjà en partie !");
    }

    @Test
    void privateSessionFromTheMenusStartsWhenAGuestClicksIt() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        // Without an arena name, /cw private opens a picker. Clicking an arena creates the session
        // and prints its code.
        assertPrinted(h.run("alice /cw private"), "[alice] opened CakeWars - Partie Privée: 0=a1 22=Retour");
        String code = code(h.run("alice click 0"));
        // Other players find the new session by its code in slot 0 of the sessions menu.
        assertPrinted(h.run("bob /cw", "bob click 13", "bob click 26"), "[bob] opened CakeWars - Sessions: 0=" + code);
        assertPrinted(h.run("bob click 0"), "[alice] CakeWars » Match trouvé ! vs bob");
        assertNotNull(h.game("alice"));
    }

    @Test
    void sessionsMenuShowsThe45SessionsThatFitAboveRetour() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        for (int i = 0; i < 55; i++) h.run("join p" + i, "p" + i + " /cw private a1");
        List<String> out = h.run("bob /cw", "bob click 13", "bob click 26");
        // Of 55 sessions, slots 0 to 44 are shown, so 45 fit, and Retour sits in slot 49.
        assertPrinted(out, "[bob] opened CakeWars - Sessions: 0=", " 44=", " 49=Retour");
        assertNotPrinted(out, " 45=");
    }

    private static String code(List<String> out) {
        // Takes the text after the first "Code: " and requires exactly six characters from A-Z and
        // 2-9.
        String line = out.stream().filter(l -> l.contains("Code: ")).findFirst().orElseThrow();
        String code = line.substring(line.indexOf("Code: ") + 6);
        assertTrue(code.matches("[A-Z2-9]{6}"), code);
        return code;
    }

    @Test
    void tabCompletesSubcommandsArenasAndPoints() throws Exception {
        Harness h = new Harness(dir);
        h.run("join alice op", "join bob", "alice /cw create a1", "alice /cw create b2");
        // Without op only the four player subcommands are offered. Op suggestions are filtered by
        // the typed prefix, arena names are offered only to ops, and after "diamond " the only
        // suggestion is clear.
        assertPrinted(h.run("bob tab /cw "), "[bob] tab: join, leave, private, queue");
        assertPrinted(h.run("alice tab /cw s"), "[alice] tab: save, savetemplate, set, seticon, setlobby, setname, settemplate");
        assertPrinted(h.run("alice tab /cw delete a"), "[alice] tab: a1");
        assertPrinted(h.run("bob tab /cw delete a"), "[bob] tab: ");
        assertNotPrinted(h.run("bob tab /cw delete a"), "a1");
        assertPrinted(h.run("alice tab /cw set a1 shop"), "[alice] tab: shopblocks1, shopblocks2, shopitems1, shopitems2");
        assertPrinted(h.run("alice tab /cw set a1 diamond "), "[alice] tab: clear");
    }
}
