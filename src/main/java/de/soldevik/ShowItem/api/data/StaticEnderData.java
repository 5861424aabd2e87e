/*
 * Captures the ender chest storage once in the constructor and returns that same array on every
 * call, so later changes to the player's chest never show here.
 */
package de.soldevik.ShowItem.api.data;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A copy of a player's ender chest, taken when created.
 */
public class StaticEnderData extends AbstractData {

    private final ItemStack[] storage;

    /**
     * @param player The player whose ender chest is copied
     */
    public StaticEnderData(Player player) {
        super(Type.ENDERCHEST, player);
        storage = copy(player.getEnderChest().getStorageContents());
    }

    @Override
    public ItemStack[] getStorageContents() {
        return storage;
    }
}
