// Stand-in for org.bukkit.scheduler.BukkitScheduler: sync tasks run on the main thread's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Declares only three of Bukkit's scheduling methods; repeating tasks and cancelling are absent
 * here.
 */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
