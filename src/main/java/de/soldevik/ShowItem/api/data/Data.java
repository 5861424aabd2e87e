package de.soldevik.ShowItem.api.data;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * A player's inventory or ender chest as shown to others.
 */
public interface Data {

    /** @return What kind of inventory this is */
    Type getType();

    /** @return The id of the player it belongs to */
    UUID getPlayerId();

    /** @return The name of the player it belongs to */
    String getPlayerName();

    /** @return The storage slots; for an inventory the hotbar is 0-8 */
    ItemStack[] getStorageContents();

    /** @return The rows of the view, one character per slot */
    String[] getGuiSetup();

    /**
     * The kinds of inventories that can be shown.
     */
    enum Type {
        INVENTORY("inv"),
        ENDERCHEST("ender");

        private final String key;

        Type(String key) {
            this.key = key;
        }

        /** @return The key used in command names (/show&lt;key&gt;) and translation keys */
        public String getKey() {
            return key;
        }
    }
}
