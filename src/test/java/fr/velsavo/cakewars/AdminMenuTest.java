/*
 * Drives the admin menu through Harness console lines, with a1 ready and a2 only created. Each
 * test reads the menu's printed slot list or an arena's state after a click. Clicks are resolved
 * by slot, so the tests depend on a1 sitting in slot 0 and a2 in slot 1.
 */
package fr.velsavo.cakewars;

import static fr.velsavo.cakewars.Harness.assertNotPrinted;
import static fr.velsavo.cakewars.Harness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.velsavo.cakewars.arena.ArenaState;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The admin menu: toggle, details, the new-arena prompt and save. */
class AdminMenuTest {

    /**
     * Each test gets a fresh folder, so arenas.yml is absent until something saves.
     */
    @TempDir File dir;

    private Harness adminMenu() throws Exception {
        Harness h = new Harness(dir);
        h.readyArena();
        h.run("alice /cw create a2");
        // The slot order seen here is what every later click relies on.
        assertPrinted(h.run("alice /cw admin"), "[alice] opened CakeWars - Admin: 0=a1 (a1) 1=a2 (a2) 27=Nouvelle arène 31=Sauvegarder 35=Retour");
        return h;
    }

    @Test
    void leftClickTogglesAReadyArenaAndRefusesAnUnreadyOne() throws Exception {
        Harness h = adminMenu();
        // A left click on the ready, waiting a1 turns it DISABLED and redraws the menu. A second
        // click brings it back to WAITING.
        assertPrinted(h.run("alice click 0"), "[alice] opened CakeWars - Admin");
        assertEquals(ArenaState.DISABLED, h.arena("a1").getState());
        h.run("alice click 0");
        assertEquals(ArenaState.WAITING, h.arena("a1").getState());
        // a2 has no points set, so the toggle refuses it and a2 stays DISABLED.
        assertPrinted(h.run("alice click 1"), "L'arène n'est pas prête ou est en jeu.");
        assertEquals(ArenaState.DISABLED, h.arena("a2").getState());
    }

    @Test
    void rightClickOpensDetailsAndRetourReturns() throws Exception {
        Harness h = adminMenu();
        assertPrinted(h.run("alice click 0 right"), "[alice] opened Arène: a1: 10=✓ spawn1");
        // Slot 31 in the details view leads back to the admin menu, while in the admin menu the
        // same slot saves.
        assertPrinted(h.run("alice click 31"), "[alice] opened CakeWars - Admin");
        assertPrinted(h.run("alice click 35"), "[alice] opened CakeWars - Menu");
        assertPrinted(h.run("alice click 15"), "[alice] opened CakeWars - Admin");
    }

    @Test
    void chatLineAfterNouvelleAreneCreatesThatArena() throws Exception {
        Harness h = adminMenu();
        assertPrinted(h.run("alice click 27"), "Tape le nom de la nouvelle arène dans le chat");
        // The chat line is swallowed rather than broadcast as "<alice>". The arena only appears
        // one tick later.
        List<String> out = h.run("alice chat a3");
        assertNotPrinted(out, "<alice>");
        assertNull(h.arena("a3"));
        assertPrinted(h.run("tick 1"), "[alice] CakeWars » Arena a3 created!");
        assertNotNull(h.arena("a3"));
        // The prompt takes a single line, so the next chat message is broadcast to bob as usual.
        assertPrinted(h.run("alice chat hello"), "[bob] <alice> hello");
    }

    @Test
    void sauvegarderWritesArenasYml() throws Exception {
        Harness h = adminMenu();
        File yml = new File(dir, "plugins/CakeWars/arenas.yml");
        assertTrue(!yml.exists());
        assertPrinted(h.run("alice click 31"), "Sauvegardé !");
        assertTrue(java.nio.file.Files.readString(yml.toPath()).contains("a2:"));
    }
}
