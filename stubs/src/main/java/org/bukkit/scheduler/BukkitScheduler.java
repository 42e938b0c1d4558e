// Stand-in for the Minecraft server's Bukkit API, not the real thing: runs tasks on the server's ticks (20 a
// second); a delay below 1 means the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(task, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(task, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(task, delay, Math.max(1, period)); }

    private BukkitTask add(Runnable runnable, long delay, long period) {
        BukkitTask t = new BukkitTask(runnable, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Called by the server once a tick. */
    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > tick) continue;
            if (t.period > 0) t.next += t.period; else t.cancelled = true;
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.WARNING, "Task threw an exception", e);
                e.printStackTrace();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    public void cancelAll() { tasks.clear(); }
}
