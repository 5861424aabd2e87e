package de.soldevik.ShowItem.api.data;

import java.util.Set;
import java.util.UUID;

/**
 * Data that reads the player's current contents.
 */
public interface LiveData extends Data {

    /** @return Whether the contents can still be read (the player is online) */
    boolean isValid();

    /** @return The ids of the players viewing it, modifiable */
    Set<UUID> getViewers();
}
