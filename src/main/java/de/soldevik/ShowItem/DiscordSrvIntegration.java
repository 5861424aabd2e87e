/*
 * Subscribes to DiscordSRV so chat forwarded to Discord has its hidden show tags replaced with
 * plain text; messages without tags are left unchanged.
 */
package de.soldevik.ShowItem;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.GameChatMessagePreProcessEvent;

public class DiscordSrvIntegration {

    private final ShowItemPlugin plugin;

    public DiscordSrvIntegration(ShowItemPlugin plugin) {
        this.plugin = plugin;
        DiscordSRV.api.subscribe(this);
    }

    @Subscribe
    public void on(GameChatMessagePreProcessEvent event) {
        String replaced = plugin.getChatManager().getReplacedText(event.getPlayer(), event.getMessage());
        if (replaced != null) {
            event.setMessage(replaced);
        }
    }
}
