package de.soldevik.ShowItem.api;

import org.bukkit.entity.Player;

/**
 * A shown item, rendered for each player.
 */
public interface Component {

    /**
     * @param player The player who sees it, or null
     * @return The Adventure component
     */
    de.soldevik.ShowItem.libs.kyori.adventure.text.Component toTextComponent(Player player);

    /**
     * @param player The player who sees it, or null
     * @return The component as chat JSON
     */
    String toJsonString(Player player);

    /**
     * @param player The player who sees it, or null
     * @return The component as plain text
     */
    String toString(Player player);
}
