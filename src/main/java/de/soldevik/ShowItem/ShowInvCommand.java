package de.soldevik.ShowItem;

import de.soldevik.ShowItem.api.ShowItem.MessageTarget;
import de.soldevik.ShowItem.api.data.Data;
import de.soldevik.ShowItem.libs.kyori.adventure.text.Component;
import de.soldevik.ShowItem.libs.kyori.adventure.text.event.ClickEvent;
import de.soldevik.ShowItem.libs.kyori.adventure.text.event.HoverEvent;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of /showinv and /showender, which also open the views that their links ask for. Its
 * public show methods serve the API, so they apply no cooldown.
 */
public class ShowInvCommand implements CommandExecutor {

    private final ShowItemPlugin plugin;

    public ShowInvCommand(ShowItemPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            plugin.sendMessage(sender, plugin.getTranslation(sender, "error.player-only"));
            return true;
        }
        Player player = (Player) sender;
        if (args.length > 0 && args[0].startsWith("id:")) {
            String id = args[0].substring(3);
            // openInvData refuses unknown ids and live data of players who left alike.
            if (!plugin.openInvData(player, plugin.getShownInv(id))) {
                plugin.sendMessage(player, plugin.getTranslation(player, "error.unknown-id", "id", id));
            }
            return true;
        }
        ShowItemCommand.Target target = ShowItemCommand.Target.parse(plugin, player, args.length > 0 ? args[0] : null);
        if (target != null && plugin.checkCooldown(player, target.type)) {
            Data.Type type = command.getName().equalsIgnoreCase("showender") ? Data.Type.ENDERCHEST : Data.Type.INVENTORY;
            show(target, plugin.createData(player, type));
        }
        return true;
    }

    /**
     * Show inventory data to every online player.
     *
     * @param sender The player who shows it
     * @param data   The data, cached here under a new id
     */
    public void showAll(Player sender, Data data) {
        show(new ShowItemCommand.Target(plugin, sender, MessageTarget.ALL, 0, null), data);
    }

    /**
     * Show inventory data to the players in the sender's world.
     *
     * @param sender The player who shows it
     * @param data   The data, cached here under a new id
     */
    public void showWorld(Player sender, Data data) {
        show(new ShowItemCommand.Target(plugin, sender, MessageTarget.WORLD, 0, null), data);
    }

    /**
     * Show inventory data to the players within radius blocks of the sender, the sender included.
     *
     * @param sender The player who shows it
     * @param radius The radius in blocks
     * @param data   The data, cached here under a new id
     */
    public void showInRadius(Player sender, int radius, Data data) {
        show(new ShowItemCommand.Target(plugin, sender, MessageTarget.RADIUS, radius, null), data);
    }

    /**
     * Show inventory data to one player; the sender gets the message too.
     *
     * @param sender The player who shows it
     * @param target The player to show it to
     * @param data   The data, cached here under a new id
     */
    public void showPlayer(Player sender, Player target, Data data) {
        show(new ShowItemCommand.Target(plugin, sender, MessageTarget.PLAYER, 0, target), data);
    }

    /**
     * The link is built like the one the chat's inventory keywords turn into, so both open the
     * same way.
     */
    private void show(ShowItemCommand.Target target, Data data) {
        String id = plugin.cacheInv(data);
        String key = data.getType().getKey();
        ClickEvent click = ClickEvent.runCommand("/" + (plugin.useNamespacedCommands() ? plugin.getName().toLowerCase() + ":" : "") + "show" + key + " id:" + id);
        for (Player recipient : target.recipients) {
            Map<String, Component> vars = new HashMap<>(target.vars);
            vars.put(key, plugin.getTranslation(recipient, key + ".chat", "player", data.getPlayerName(), "id", id)
                    .clickEvent(click)
                    .hoverEvent(HoverEvent.showText(plugin.getTranslation(recipient, key + ".hover", "player", data.getPlayerName(), "id", id))));
            plugin.sendMessage(recipient, plugin.getTranslation(recipient, "show." + key + "." + target.key(), vars));
        }
    }
}
