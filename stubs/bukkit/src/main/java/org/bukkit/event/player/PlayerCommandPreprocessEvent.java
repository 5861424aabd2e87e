// Stand-in for org.bukkit.event.player.PlayerCommandPreprocessEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancel;

    public boolean isCancelled() { return cancel; }

    public void setCancelled(boolean cancel) { this.cancel = cancel; }
    private String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() { return message; }
    /**
     * Accepts any string here, null and empty included; Bukkit rejects both with
     * IllegalArgumentException.
     */
    public void setMessage(String command) { this.message = command; }
}
