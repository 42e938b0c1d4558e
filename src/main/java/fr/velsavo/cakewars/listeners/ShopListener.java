package fr.velsavo.cakewars.listeners;

import fr.velsavo.cakewars.CakeWarsPlugin;
import fr.velsavo.cakewars.arena.Arena;
import fr.velsavo.cakewars.game.GameInstance;
import fr.velsavo.cakewars.shop.ShopGUI;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Opens the item or block shop for a player in a match who right-clicks within 2 blocks of a shop
 * point, and hands clicks in a shop to ShopGUI.
 */
public class ShopListener implements Listener {

    private final CakeWarsPlugin plugin;

    public ShopListener(CakeWarsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Air clicks count too, so a shop point opens without aiming at a block.
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK && e.getAction() != Action.RIGHT_CLICK_AIR) return;
        Player p = e.getPlayer();
        GameInstance game = plugin.getArenaManager().getGameByPlayer(p.getUniqueId());
        if (game == null) return;
        Arena a = game.getArena();
        // The item shop is checked first, so a player within 2 blocks of both kinds gets the item
        // shop.
        if (near(p, a.getShopItems1(), game) || near(p, a.getShopItems2(), game)) ShopGUI.openItemShop(p);
        else if (near(p, a.getShopBlocks1(), game) || near(p, a.getShopBlocks2(), game)) ShopGUI.openBlockShop(p);
    }

    /** Shop points are kept in the template's world, so they are moved into the match's world first. */
    private boolean near(Player p, Location point, GameInstance game) {
        Location loc = Arena.remap(point, game.getGameWorld());
        // A point that cannot be remapped counts as not near; the bound is inclusive, so a player
        // at 10 64 6 opens a shop at 10 64 4.
        return loc != null && p.getLocation().distance(loc) <= 2;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();
        // A shop is recognised by its view title alone.
        if (!ShopGUI.isShopInventory(title)) return;
        // Cancelled before the empty-slot check, so no click in a shop can move items, even on an
        // empty slot.
        e.setCancelled(true);
        ItemStack item = e.getCurrentItem();
        // The raw slot numbers the shop's top inventory first.
        if (item != null && item.getType() != Material.AIR) ShopGUI.handleClick(player, e.getRawSlot(), title);
    }
}
