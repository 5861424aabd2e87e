// Stand-in for org.bukkit.entity.Player: implemented by org.bukkit.standin.v1_19_R1.StandInPlayer.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    void setDisplayName(String name);
    String getLocale();
    Scoreboard getScoreboard();

    Spigot spigot();

    abstract class Spigot extends CommandSender.Spigot {
        public abstract void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
