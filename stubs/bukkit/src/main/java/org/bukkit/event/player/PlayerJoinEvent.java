// Stand-in for org.bukkit.event.player.PlayerJoinEvent (no join/quit message here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }

    public PlayerJoinEvent(Player who) {
        super(who);
    }
}
