package de.soldevik.ShowItem.api;

import de.soldevik.ShowItem.api.data.Data;
import de.soldevik.utils.IconRpMapping;
import de.soldevik.utils.ItemMatcher;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The ShowItem API, implemented by the plugin's main class.
 */
public interface ShowItem {

    /**
     * Who a message is shown to. Each target has its own cooldown, read from
     * {@code cooldowns.<lower-case name>}; CHAT is used by chat keywords.
     */
    enum MessageTarget {
        PLAYER,
        RADIUS,
        WORLD,
        ALL,
        CHAT
    }

    /**
     * @param id The id returned when the data was cached
     * @return The shown inventory data, or null if it expired or never existed
     */
    Data getShownInv(String id);

    /** Cache a view of the player's inventory; returns its id. */
    String cacheInv(Player player);

    /** Cache a view of the player's ender chest; returns its id. */
    String cacheEnder(Player player);

    /** Cache inventory data under a new random id; returns that id. */
    String cacheInv(Data data);

    /** @return Whether resource pack text icons are used */
    boolean useIconRp();

    /** @return Whether the translation mapping supplies the item translation keys */
    boolean useTranslationMapping();

    /** @return Whether the brackets take the color of the item name */
    boolean useNameColorForBrackets();

    /** @return Whether item names are trimmed */
    boolean trimItemName();

    /** @return The maximum item name length, negative for no limit */
    int getItemNameLength();

    /** @return The matcher for blocked items */
    ItemMatcher getItemMatcher();

    /** @return The mapping of items to resource pack icons */
    IconRpMapping getIconRpMap();

    /** @return Whether the server runs Spigot or a fork of it */
    boolean isServerSpigot();

    /** @return Whether display names are used instead of account names */
    boolean useNickName();

    /** @return The default radius to show items in */
    int getDefaultRadius();

    /**
     * @param target The message target
     * @return The cooldown in seconds, 0 for none
     */
    int getCooldown(MessageTarget target);

    /** @return The item converter for this server */
    ItemConverter getItemConverter();

    /** @return The main chat keyword */
    String getChatVar();

    /** @return Whether commands are run with their namespaced label */
    boolean useNamespacedCommands();

    /** @return The item chat keywords */
    Set<String> getChatVars();

    /** @return The inventory chat keywords */
    Set<String> getChatInvVars();

    /** @return The ender chest chat keywords */
    Set<String> getChatEnderVars();

    /** @return The command labels whose arguments are searched for keywords, "*" for all */
    Set<String> getChatCommands();

    /** @return The maximum number of keywords per message, 0 or less for no limit */
    int getMaxChatVars();

    /** @return The text that replaces keywords beyond the maximum */
    String getOverflowDisplay();

    /** @return Whether an empty hand is shown instead of an error */
    boolean showEmptyHand();

    /**
     * @param player The player, or null
     * @return Whether resource pack icons are shown to the player
     */
    boolean shouldShowIcon(Player player);

    /** Apply the word filter to the item's name and lore, in place; returns the same item. */
    ItemStack filterInItem(ItemStack item);

    /** Show an item to all online players. */
    void showItemToAll(Player sender, ItemStack item);

    /** Show an item to the players in the sender's world. */
    void showItemToWorld(Player sender, ItemStack item);

    /** Show an item to the players within radius blocks of the sender. */
    void showItemInRadius(Player sender, ItemStack item, int radius);

    /** Show an item to one player. */
    void showItemToPlayer(Player sender, Player target, ItemStack item);

    /** Show inventory data to all online players. */
    void showInvToAll(Player sender, Data data);

    /** Show inventory data to the players in the sender's world. */
    void showInvToWorld(Player sender, Data data);

    /** Show inventory data to the players within radius blocks of the sender. */
    void showInvInRadius(Player sender, Data data, int radius);

    /** Show inventory data to one player. */
    void showInvToPlayer(Player sender, Player target, Data data);

    /** Open a view of inventory data; returns false if the data is null or no longer valid. */
    boolean openInvData(Player player, Data data);
}
