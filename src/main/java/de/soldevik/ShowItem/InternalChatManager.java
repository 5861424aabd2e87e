package de.soldevik.ShowItem;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Base of the chat managers that hook into each player's connection themselves, so every player
 * has to be prepared once: onEnable does it for those online, the join listener for the rest.
 */
public abstract class InternalChatManager extends ChatManager {

    public InternalChatManager(ShowItemPlugin plugin) {
        super(plugin);
    }

    /**
     * Hook into the player's connection so outgoing chat gets its tags expanded.
     *
     * @param player The player
     */
    public abstract void preparePlayer(Player player);

    /**
     * Prepare each player who joins.
     *
     * @param event The join event
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        preparePlayer(event.getPlayer());
    }
}
