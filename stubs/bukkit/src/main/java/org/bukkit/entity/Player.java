// Stand-in for org.bukkit.entity.Player: implemented by org.bukkit.standin.v1_19_R1.StandInPlayer.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    String getLocale();
    Scoreboard getScoreboard();

    Spigot spigot();

    abstract class Spigot extends CommandSender.Spigot {
    }
}
