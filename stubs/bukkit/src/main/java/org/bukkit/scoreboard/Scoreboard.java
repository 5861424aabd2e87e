// Stand-in for org.bukkit.scoreboard.Scoreboard: only team lookup.
package org.bukkit.scoreboard;

/**
 * Only getEntryTeam of Bukkit's Scoreboard is declared.
 */
public interface Scoreboard {
    Team getEntryTeam(String entry);
}
