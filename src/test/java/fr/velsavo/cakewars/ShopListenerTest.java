/*
 * Tests of the item and block shops, each driven through Harness text commands. withIron builds a
 * match and runs 40 ticks per wanted ingot. It then sends alice's goto and pickup commands and
 * checks that slot 1 holds n items before the test goes on. Each test then sends use and click
 * commands at shop positions. It compares printed lines, inventory slots and armour with fixed
 * expected values, so a change to a price, title, slot or message fails one of these.
 */
package fr.velsavo.cakewars;

import static fr.velsavo.cakewars.Harness.assertNotPrinted;
import static fr.velsavo.cakewars.Harness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The item and block shops near the shop points of a match. */
class ShopListenerTest {

    /**
     * JUnit fills this field with a new temporary folder before each test and deletes it
     * afterwards, so each Harness starts from an empty folder.
     */
    @TempDir File dir;

    /** A match where alice has picked up n iron from her generator (one drops every 40 ticks). */
    private Harness withIron(int n) throws Exception {
        Harness h = new Harness(dir);
        h.match();
        // For n = 10 the first command is "tick 400", following the 40 ticks per ingot stated
        // above.
        h.run("tick " + 40 * n, "alice goto 12 64 2", "alice pickup");
        // Slot 1 is read because slot 0 holds the starting sword, as the expected inventory lines
        // below show (0=WOODEN_SWORD).
        assertEquals(n, h.player("alice").getInventory().getItem(1).getAmount());
        return h;
    }

    @Test
    void ironFromTheGeneratorBuysTheStoneSword() throws Exception {
        Harness h = withIron(10);
        // Slot 10 of the item shop holds the stone sword; 10 ingots is its whole price, as the
        // refusal "besoin de 10" in tooLittleIronIsRefusedAndTheShopItemStays confirms.
        assertPrinted(h.run("alice goto 10 65 4.5", "alice use"), "[alice] opened Boutique - Objets: 10=Épée en pierre");
        assertPrinted(h.run("alice click 10"), "[alice] CakeWars » Achat réussi !");
        ItemStack sword = h.player("alice").getInventory().getItem(0);
        assertEquals(Material.STONE_SWORD, sword.getType());
        assertTrue(sword.getItemMeta().isUnbreakable());
        // No slot 1 and no wooden sword remain: all 10 ingots were spent and the stone sword took
        // slot 0.
        assertPrinted(h.run("alice inv"), "[alice] inv: 0=STONE_SWORD x1 armour: ");
    }

    @Test
    void aWeakerSwordLeavesTheStrongerOneInSlot0() throws Exception {
        Harness h = withIron(10);
        // Adds 24 ingots, for 34 in all; the expected inventory keeps none, so with 10 going to
        // the stone sword the iron sword accounts for the other 24.
        h.player("alice").getInventory().addItem(new ItemStack(Material.IRON_INGOT, 24));
        // The iron sword (slot 11) is bought first, so the stone sword bought after it must land
        // in slot 1 rather than replace it.
        h.run("alice goto 10 64 4", "alice use", "alice click 11", "alice click 10");
        assertPrinted(h.run("alice inv"), "[alice] inv: 0=IRON_SWORD x1 1=STONE_SWORD x1 armour: ");
    }

    @Test
    void aShopWithoutATitleStillSells() throws Exception {
        Harness h = withIron(10);
        // Setting null removes the key in ConfigurationSection.set, so the opened line below
        // expects the fallback title "Shop".
        h.plugin().getConfig().set("items-shop.title", null);
        assertPrinted(h.run("alice goto 10 64 4", "alice use"), "[alice] opened Shop: 10=Épée en pierre");
        assertPrinted(h.run("alice click 10"), "Achat réussi !");
    }

    @Test
    void armourSetPutsOnChestplateAndLeggings() throws Exception {
        Harness h = withIron(16);
        // Slot 14 costs all 16 ingots here, since slot 1 must be empty afterwards.
        h.run("alice goto 10 64 4", "alice use 10 63 4", "alice click 14");
        PlayerInventory inv = h.player("alice").getInventory();
        assertEquals(Material.CHAINMAIL_CHESTPLATE, inv.getChestplate().getType());
        assertEquals(Material.CHAINMAIL_LEGGINGS, inv.getLeggings().getType());
        assertNull(inv.getItem(1));
    }

    @Test
    void tooLittleIronIsRefusedAndTheShopItemStays() throws Exception {
        Harness h = withIron(9);
        // No shop opens at z 0, a point between the item-shop position (z 4) and the block-shop
        // position (z -4).
        assertNotPrinted(h.run("alice goto 10 64 0", "alice use"), "opened");
        h.run("alice goto 10 64 4", "alice use");
        assertPrinted(h.run("alice click 10"), "Pas assez de fer ! (besoin de 10)");
        // The refused purchase takes nothing: the 9 ingots and the wooden sword are still there.
        assertPrinted(h.run("alice inv"), "[alice] inv: 0=WOODEN_SWORD x1 1=IRON_INGOT x9 armour: ");
        // The shop's own slot 10 still shows the stone sword after the refusal.
        assertEquals(Material.STONE_SWORD, h.player("alice").getOpenInventory().getTopInventory().getItem(10).getType());
        // carol joins after match() ran, and the shop must not open for her where it opened for
        // alice.
        assertNotPrinted(h.run("join carol", "carol goto 10 64 4", "carol use"), "opened");
    }

    @Test
    void blockShopGivesTheConfiguredAmount() throws Exception {
        Harness h = withIron(4);
        assertPrinted(h.run("alice goto 10 64 -4", "alice use"), "[alice] opened Boutique - Blocs: 10=Laine");
        h.run("alice click 10");
        // The 4 ingots are gone and slot 1 holds 16 wool in their place.
        assertPrinted(h.run("alice inv"), "[alice] inv: 0=WOODEN_SWORD x1 1=WHITE_WOOL x16 armour: ");
    }
}
