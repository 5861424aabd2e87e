/*
 * Exposes a player's inventory storage, armour and off hand by reading each through player() at
 * the moment of the call. No field holds contents, so two calls may return different items if the
 * player changes their inventory between them.
 */
package de.soldevik.ShowItem.api.data;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A player's inventory as it is at each call.
 */
public class LiveInvData extends AbstractLiveData implements InvData {

    /**
     * @param player The player whose inventory is shown
     */
    public LiveInvData(Player player) {
        super(Type.INVENTORY, player);
    }

    @Override
    public ItemStack[] getStorageContents() {
        // Storage slots only; the armour and off hand come from the getters below.
        return player().getInventory().getStorageContents();
    }

    @Override
    public ItemStack getHelmet() {
        return player().getInventory().getHelmet();
    }

    @Override
    public ItemStack getChestplate() {
        return player().getInventory().getChestplate();
    }

    @Override
    public ItemStack getLeggings() {
        return player().getInventory().getLeggings();
    }

    @Override
    public ItemStack getBoots() {
        return player().getInventory().getBoots();
    }

    @Override
    public ItemStack getItemInOffHand() {
        return player().getInventory().getItemInOffHand();
    }
}
