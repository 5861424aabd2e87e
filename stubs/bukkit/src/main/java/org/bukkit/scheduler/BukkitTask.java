// Stand-in for org.bukkit.scheduler.BukkitTask.
package org.bukkit.scheduler;

/**
 * Only getTaskId; Bukkit's BukkitTask also offers cancel and getOwner.
 */
public interface BukkitTask {
    int getTaskId();
}
