package de.soldevik.ShowItem.api;

/**
 * Thrown when an item's data is too long to be sent in a chat packet.
 */
public class ItemDataTooLongException extends RuntimeException {

    /**
     * @param message The message shown to the player
     */
    public ItemDataTooLongException(String message) {
        super(message);
    }
}
