package de.soldevik.ShowItem.api;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

/**
 * Turns items into chat components.
 */
public interface ItemConverter {

    /** @return The namespaced item id, e.g. minecraft:diamond_sword */
    String getItemKey(ItemStack item);

    /** @return The item's tag as SNBT for the hover, or null if it has none */
    String getTag(ItemStack itemStack);

    /** @return The color of the item's name when the name has no color of its own */
    ChatColor getNameColor(ItemStack itemStack);

    /** @return The client translation key of the item's type */
    String getTranslationKey(ItemStack itemStack);

    /** @return The arguments of the translation, as legacy text */
    List<String> getTranslateWith(ItemStack itemStack);

    /** @return The item's display name as legacy text, empty if it has none */
    String getCustomName(ItemStack itemStack);

    /**
     * Create, or take from the cache, the chat component of an item.
     * @param itemStack The item
     * @param logLevel  The level to log the conversion at
     * @return The component
     * @throws ItemDataTooLongException if the item's data is too long for a chat packet
     */
    Component createComponent(ItemStack itemStack, Level logLevel);
}
