// Stand-in for DiscordSRV's GameChatMessagePreProcessEvent: a chat line before it goes to Discord, changeable.
package github.scarsz.discordsrv.api.events;

import org.bukkit.entity.Player;

/**
 * Unlike DiscordSRV's event, this one has no channel and cannot be cancelled.
 */
public class GameChatMessagePreProcessEvent {
    private final Player player;
    private String message;

    public GameChatMessagePreProcessEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
