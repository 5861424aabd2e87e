package de.soldevik.ShowItem;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Answers players who ask in chat how to show items, by the help.triggers of the config.
 */
public class HelpMessenger implements Listener {

    private final ShowItemPlugin plugin;
    /**
     * Replaced as a whole on reload, because the chat event reads it from other threads.
     */
    private volatile List<Pattern> triggers = new ArrayList<>();

    public HelpMessenger(ShowItemPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Read the trigger patterns from the config. An empty list turns the answer off.
     */
    public void loadConfig() {
        List<Pattern> triggers = new ArrayList<>();
        for (String trigger : plugin.getConfig().getStringList("help.triggers")) {
            try {
                triggers.add(Pattern.compile(trigger, Pattern.CASE_INSENSITIVE));
            } catch (PatternSyntaxException e) {
                plugin.getLogger().log(Level.WARNING, trigger + " is not a valid regex! " + e.getMessage());
            }
        }
        this.triggers = triggers;
    }

    /**
     * MONITOR sees the message as it was finally sent, and ignores cancelled ones.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission("showitem.chat")) {
            return;
        }
        for (Pattern trigger : triggers) {
            if (trigger.matcher(event.getMessage()).find()) {
                // A tick later, so that the answer follows the question in the chat.
                plugin.runTaskLater(() -> plugin.sendMessage(player, plugin.getTranslation(player, "help.chat",
                        "item", plugin.getChatVar(),
                        "inv", plugin.getChatInvVars().stream().findFirst().orElse(""),
                        "ender", plugin.getChatEnderVars().stream().findFirst().orElse(""))), 1);
                return;
            }
        }
    }
}
