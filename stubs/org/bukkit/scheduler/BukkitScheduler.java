/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs plugin tasks as the server's ticks advance. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private record Task(JavaPlugin plugin, Runnable runnable, long period, long[] due) {
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, 0, new long[] {currentTick + Math.max(1, delay)}));
    }

    /** Runs after delay ticks, then every period ticks until cancelled. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, Math.max(1, period), new long[] {currentTick + Math.max(1, delay)}));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin() == plugin);
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Advances one tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due()[0] > currentTick || !tasks.contains(task)) continue;
            if (task.period() > 0) task.due()[0] += task.period();
            else tasks.remove(task);
            task.runnable().run();
        }
    }
}
