// Stand-in for org.bukkit.scoreboard.Team.
package org.bukkit.scoreboard;

/**
 * Only prefix and suffix of Bukkit's Team can be read here; nothing can be set.
 */
public interface Team {
    String getPrefix();
    String getSuffix();
}
