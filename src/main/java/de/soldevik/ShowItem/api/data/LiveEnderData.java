/*
 * Exposes a player's ender chest storage by reading it through player() on every call, so each
 * result reflects the chest at that moment and nothing is stored here.
 */
package de.soldevik.ShowItem.api.data;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A player's ender chest as it is at each call.
 */
public class LiveEnderData extends AbstractLiveData {

    /**
     * @param player The player whose ender chest is shown
     */
    public LiveEnderData(Player player) {
        super(Type.ENDERCHEST, player);
    }

    @Override
    public ItemStack[] getStorageContents() {
        return player().getEnderChest().getStorageContents();
    }
}
