// Stand-in for a Minecraft server's start and console, not the real thing: starts the stand-in
// server in the current folder, loads plugins/*.jar and reads one action a line from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Cake;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;

public class Console {

    private final Server server;

    public Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out::println);
        server.loadPlugins();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.handle(line)) {}
        server.stop();
    }

    /** Runs one line; false once it is "stop". */
    public boolean handle(String line) {
        String[] w = line.trim().split(" +");
        try {
            switch (w[0]) {
                case "" -> {}
                case "stop" -> { return false; }
                case "tick" -> server.tick(Integer.parseInt(w[1]));
                case "join" -> { if (server.join(w[1], w.length > 2 && w[2].equals("op")) == null) server.print(w[1] + " is already online"); }
                default -> {
                    Player p = server.getPlayerExact(w[0]);
                    if (p == null) server.print("No player named " + w[0]);
                    else act(p, line.stripLeading().substring(w[0].length()).stripLeading(), w);
                }
            }
        } catch (RuntimeException e) {
            server.print("Could not run \"" + line + "\": " + e);
        }
        return true;
    }

    private void act(Player p, String rest, String[] w) {
        PluginManager events = server.getPluginManager();
        if (rest.startsWith("/")) { server.dispatchCommand(p, rest.substring(1)); return; }
        String arg = rest.indexOf(' ') < 0 ? "" : rest.substring(rest.indexOf(' ') + 1);
        switch (w.length > 1 ? w[1] : "") {
            case "tab" -> server.print("[" + p.getName() + "] tab: " + String.join(", ",
                    server.tabComplete(p, arg.startsWith("/") ? arg.substring(1) : arg)));
            case "chat" -> {
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, arg);
                // Listeners run here on the console thread between ticks, not off the main thread
                // as a real server runs player chat.
                events.callEvent(e);
                if (!e.isCancelled()) server.getOnlinePlayers().forEach(o -> o.sendMessage("<" + p.getName() + "> " + arg));
            }
            case "click" -> click(p, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"));
            case "goto" -> p.teleport(new Location(p.getWorld(), num(w[2]), num(w[3]), num(w[4])));
            case "use" -> {
                Block b = w.length > 4 ? block(p, w) : null;
                PlayerInteractEvent e = new PlayerInteractEvent(p, b != null ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR, b);
                events.callEvent(e);
                if (!e.isCancelled() && b != null && b.getType() == Material.CAKE) eat(p, b);
            }
            case "place" -> {
                Block b = block(p, w);
                BlockData before = b.getBlockData();
                // Nothing is taken from the player's hand for the placed block, unlike a survival
                // placement on a real server.
                b.setType(Material.valueOf(w[5].toUpperCase()));
                BlockPlaceEvent e = new BlockPlaceEvent(b, p);
                events.callEvent(e);
                if (e.isCancelled()) b.setBlockData(before);
            }
            case "break" -> {
                Block b = block(p, w);
                BlockBreakEvent e = new BlockBreakEvent(b, p);
                events.callEvent(e);
                // Nothing drops here, unlike a survival break on a real server.
                if (!e.isCancelled()) b.setType(Material.AIR);
            }
            case "pickup" -> {
                for (Entity en : p.getWorld().getNearbyEntities(p.getLocation(), 2, 2, 2)) {
                    if (!(en instanceof Item item)) continue;
                    Map<Integer, ItemStack> left = p.getInventory().addItem(item.getItemStack());
                    if (left.isEmpty()) item.remove(); else item.getItemStack().setAmount(left.get(0).getAmount());
                }
            }
            case "hurt" -> {
                double damage = num(w[2]);
                EntityDamageEvent e = new EntityDamageEvent(p, damage);
                events.callEvent(e);
                if (e.isCancelled()) return;
                p.setHealth(Math.max(0, p.getHealth() - damage));
                if (p.getHealth() > 0) return;
                // Unlike a real server, death fires no event, drops nothing and respawns the
                // player at once at the first world's spawn.
                p.sendMessage(p.getName() + " died");
                p.getInventory().clear();
                p.setHealth(20.0);
                p.teleport(server.getWorlds().get(0).getSpawnLocation());
            }
            case "inv" -> {
                PlayerInventory inv = p.getInventory();
                String slots = IntStream.range(0, inv.getSize()).filter(i -> inv.getItem(i) != null)
                        .mapToObj(i -> i + "=" + inv.getItem(i).getType() + " x" + inv.getItem(i).getAmount()).collect(Collectors.joining(" "));
                String armour = java.util.stream.Stream.of(inv.getHelmet(), inv.getChestplate(), inv.getLeggings(), inv.getBoots())
                        .filter(i -> i != null).map(i -> i.getType().name()).collect(Collectors.joining(" "));
                server.print("[" + p.getName() + "] inv: " + slots + " armour: " + armour);
            }
            case "quit" -> server.quit(p);
            default -> server.print("Unknown action: " + rest);
        }
    }

    /** A click that no listener cancels takes the item out into the player's inventory. */
    private void click(Player p, int slot, boolean right) {
        InventoryView view = p.getOpenInventory();
        if (view == null) { server.print("[" + p.getName() + "] has no inventory open"); return; }
        InventoryClickEvent e = new InventoryClickEvent(view, slot, right);
        ItemStack item = e.getCurrentItem();
        server.getPluginManager().callEvent(e);
        if (e.isCancelled() || item == null) return;
        // A real server would move the stack onto the cursor instead of straight into the player's
        // inventory.
        view.getTopInventory().setItem(slot, null);
        p.getInventory().addItem(item);
    }

    /** What the server does itself when nothing cancels a right-click on a cake: a bite. */
    private void eat(Player p, Block b) {
        Cake cake = (Cake) b.getBlockData();
        if (cake.getBites() >= cake.getMaximumBites()) b.setType(Material.AIR);
        else { cake.setBites(cake.getBites() + 1); b.setBlockData(cake); }
        // A real server also adds saturation and refuses the bite when the food bar is full.
        p.setFoodLevel(Math.min(20, p.getFoodLevel() + 2));
    }

    private Block block(Player p, String[] w) {
        return p.getWorld().getBlockAt((int) Math.floor(num(w[2])), (int) Math.floor(num(w[3])), (int) Math.floor(num(w[4])));
    }

    private static double num(String s) { return Double.parseDouble(s); }
}
