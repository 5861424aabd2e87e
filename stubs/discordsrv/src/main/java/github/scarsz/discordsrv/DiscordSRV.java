// Stand-in for DiscordSRV: hands chat lines to API subscribers and logs what it would relay to Discord.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.api.ApiManager;
import github.scarsz.discordsrv.api.events.GameChatMessagePreProcessEvent;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscordSRV extends JavaPlugin implements Listener {
    public static final ApiManager api = new ApiManager();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    // A real server loads the plug-in anew each start; in-process servers share this class and its static api.
    @Override
    public void onDisable() {
        api.unsubscribeAll();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        GameChatMessagePreProcessEvent pre = new GameChatMessagePreProcessEvent(event.getPlayer(), event.getMessage());
        api.callEvent(pre);
        getLogger().info("[Discord] " + event.getPlayer().getName() + ": " + pre.getMessage());
    }
}
