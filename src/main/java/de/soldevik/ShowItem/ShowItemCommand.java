package de.soldevik.ShowItem;

import de.soldevik.ShowItem.api.ItemDataTooLongException;
import de.soldevik.ShowItem.api.ShowItem.MessageTarget;
import de.soldevik.ShowItem.libs.inventorygui.InventoryGui;
import de.soldevik.ShowItem.libs.inventorygui.StaticGuiElement;
import de.soldevik.ShowItem.libs.kyori.adventure.text.Component;
import de.soldevik.ShowItem.libs.kyori.adventure.text.format.NamedTextColor;
import de.soldevik.utils.ItemMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Executor of /showitem and /showslot. Its public show methods also serve the API, which passes
 * command=false so that cooldowns and the item blocker only apply to players' own commands.
 */
public class ShowItemCommand implements CommandExecutor {

    private final ShowItemPlugin plugin;

    public ShowItemCommand(ShowItemPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean slotCommand = command.getName().equalsIgnoreCase("showslot");
        if (!slotCommand && args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (sender.hasPermission("showitem.command.reload")) {
                plugin.loadConfig();
                plugin.sendMessage(sender, plugin.getTranslation(sender, "reloaded"));
            } else {
                plugin.sendMessage(sender, plugin.getTranslation(sender, "no-permission", "permission", "showitem.command.reload"));
            }
            return true;
        }
        if (!(sender instanceof Player)) {
            plugin.sendMessage(sender, plugin.getTranslation(sender, "error.player-only"));
            return true;
        }
        Player player = (Player) sender;
        if (!slotCommand && args.length > 0 && args[0].startsWith("id:")) {
            openView(player, args[0].substring(3));
            return true;
        }
        if (slotCommand && args.length == 0) {
            return false;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        int slot = -1;
        if (slotCommand) {
            try {
                slot = Integer.parseInt(args[0]);
            } catch (NumberFormatException ignored) {
                // slot stays -1, which the range check below rejects
            }
            if (slot < 0 || slot >= player.getInventory().getSize()) {
                plugin.sendMessage(player, plugin.getTranslation(player, "error.invalid-slot", "input", args[0]));
                return true;
            }
            item = player.getInventory().getItem(slot);
        }

        // Target and -debug may come in either order.
        Level logLevel = Level.FINE;
        String targetArg = null;
        for (int i = slotCommand ? 1 : 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-debug")) {
                logLevel = Level.INFO;
            } else {
                targetArg = args[i];
            }
        }
        Target target = Target.parse(plugin, player, targetArg);
        if (target != null) {
            show(player, target, item, slot, logLevel, true);
        }
        return true;
    }

    /**
     * Opens a one-row view of a cached item, which the click on every shown item asks for.
     */
    private void openView(Player player, String id) {
        ItemConverterImplementation.ComponentImplementation component = null;
        try {
            component = plugin.getCachedItem(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
            // not an id that was ever handed out, so it gets the same answer as an expired one
        }
        if (component == null) {
            plugin.sendMessage(player, plugin.getTranslation(player, "error.unknown-id", "id", id));
            return;
        }
        InventoryGui gui = new InventoryGui(plugin, component.toString(player), new String[] { "    i    " });
        gui.setFiller(plugin.getGuiFiller());
        gui.addElement(new StaticGuiElement('i', component.getItem()));
        gui.show(player);
    }

    /**
     * Show an item to every online player.
     *
     * @param sender   The player who shows it
     * @param item     The item
     * @param slot     The inventory slot it came from, -1 for the hand or none
     * @param logLevel The level at which the conversion logs the tag and JSON
     * @param command  Whether a command asked, so that cooldown and item blocker apply
     */
    public void showAll(Player sender, ItemStack item, int slot, Level logLevel, boolean command) {
        show(sender, new Target(plugin, sender, MessageTarget.ALL, 0, null), item, slot, logLevel, command);
    }

    /**
     * Show an item to the players in the sender's world; the parameters are those of
     * {@link #showAll(Player, ItemStack, int, Level, boolean)}.
     */
    public void showWorld(Player sender, ItemStack item, int slot, Level logLevel, boolean command) {
        show(sender, new Target(plugin, sender, MessageTarget.WORLD, 0, null), item, slot, logLevel, command);
    }

    /**
     * Show an item to the players within radius blocks of the sender, the sender included; the
     * other parameters are those of {@link #showAll(Player, ItemStack, int, Level, boolean)}.
     */
    public void showInRadius(Player sender, ItemStack item, int slot, int radius, Level logLevel, boolean command) {
        show(sender, new Target(plugin, sender, MessageTarget.RADIUS, radius, null), item, slot, logLevel, command);
    }

    /**
     * Show an item to one player; the sender gets the message too. The other parameters are those
     * of {@link #showAll(Player, ItemStack, int, Level, boolean)}.
     */
    public void showPlayer(Player sender, Player target, ItemStack item, int slot, Level logLevel, boolean command) {
        show(sender, new Target(plugin, sender, MessageTarget.PLAYER, 0, target), item, slot, logLevel, command);
    }

    private void show(Player sender, Target target, ItemStack item, int slot, Level logLevel, boolean command) {
        if (item == null || item.getType() == Material.AIR) {
            plugin.sendMessage(sender, plugin.getTranslation(sender, "error.no-item"));
            return;
        }
        // Same order and bypass permissions as the chat keywords.
        if (command) {
            if (!plugin.checkCooldown(sender, target.type)) {
                return;
            }
            ItemMatcher.MatchDefinition definition = plugin.getItemMatcher().getMatching(item);
            if (definition != null && !sender.hasPermission("showitem.blockbypass")
                    && !sender.hasPermission("showitem.blockbypass.specific." + definition.getName())) {
                plugin.sendMessage(sender, plugin.getTranslation(sender, "error.item-blocked", "definition", definition.getName()));
                return;
            }
        }
        ItemConverterImplementation.ComponentImplementation component;
        try {
            component = plugin.getItemConverter().createComponent(item, logLevel);
        } catch (ItemDataTooLongException e) {
            plugin.sendMessage(sender, Component.text(e.getMessage(), NamedTextColor.RED));
            return;
        }
        // Rendered per recipient, because icons and translations depend on the player.
        for (Player recipient : target.recipients) {
            Map<String, Component> vars = new HashMap<>(target.vars);
            vars.put("item", component.toTextComponent(recipient));
            vars.put("slot", slot < 0 ? Component.empty() : plugin.getTranslation(recipient, "show.slot", "slot", String.valueOf(slot)));
            plugin.sendMessage(recipient, plugin.getTranslation(recipient, "show." + target.key(), vars));
        }
    }

    /**
     * Who a show message goes to, shared with {@link ShowInvCommand}. vars holds the placeholders
     * every recipient gets: player (the sender), target for PLAYER and radius for RADIUS.
     */
    static final class Target {
        final MessageTarget type;
        final List<Player> recipients = new ArrayList<>();
        final Map<String, Component> vars = new HashMap<>();

        Target(ShowItemPlugin plugin, Player sender, MessageTarget type, int radius, Player other) {
            this.type = type;
            vars.put("player", ShowItemPlugin.LEGACY_SERIALIZER.deserialize(plugin.getName(sender)));
            switch (type) {
                case PLAYER:
                    recipients.add(sender);
                    if (other != sender) {
                        recipients.add(other);
                    }
                    vars.put("target", ShowItemPlugin.LEGACY_SERIALIZER.deserialize(plugin.getName(other)));
                    break;
                case RADIUS:
                    vars.put("radius", Component.text(radius));
                    for (Player player : sender.getWorld().getPlayers()) {
                        if (player.getLocation().distance(sender.getLocation()) <= radius) {
                            recipients.add(player);
                        }
                    }
                    break;
                case WORLD:
                    recipients.addAll(sender.getWorld().getPlayers());
                    break;
                default:
                    recipients.addAll(plugin.getServer().getOnlinePlayers());
            }
        }

        /**
         * @return The suffix of the show translations: player, radius, world or all
         */
        String key() {
            return type.name().toLowerCase();
        }

        /**
         * Resolves a command's target argument, or the default radius when there is none. Returns
         * null after telling the sender when it names no online player.
         */
        static Target parse(ShowItemPlugin plugin, Player sender, String arg) {
            int radius = plugin.getDefaultRadius();
            if ("world".equalsIgnoreCase(arg)) {
                radius = ShowItemPlugin.Magic.SHOW_WORLD;
            } else if ("all".equalsIgnoreCase(arg)) {
                radius = ShowItemPlugin.Magic.SHOW_ALL;
            } else if (arg != null) {
                try {
                    radius = Integer.parseInt(arg);
                } catch (NumberFormatException e) {
                    Player other = plugin.getServer().getPlayer(arg);
                    if (other == null) {
                        plugin.sendMessage(sender, plugin.getTranslation(sender, "error.unknown-player", "input", arg));
                        return null;
                    }
                    return new Target(plugin, sender, MessageTarget.PLAYER, 0, other);
                }
            }
            MessageTarget type = radius == ShowItemPlugin.Magic.SHOW_WORLD ? MessageTarget.WORLD
                    : radius == ShowItemPlugin.Magic.SHOW_ALL ? MessageTarget.ALL : MessageTarget.RADIUS;
            return new Target(plugin, sender, type, radius, null);
        }
    }
}
