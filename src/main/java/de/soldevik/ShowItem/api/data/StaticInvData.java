/*
 * Captures storage, the four armour slots and the off hand once in the constructor, each passed
 * through copy, and serves them unchanged from final fields afterwards; the player's later changes
 * never reach this object.
 */
package de.soldevik.ShowItem.api.data;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A copy of a player's inventory, taken when created.
 */
public class StaticInvData extends AbstractData implements InvData {

    private final ItemStack[] storage;
    private final ItemStack helmet, chestplate, leggings, boots, offHand;

    /**
     * @param player The player whose inventory is copied
     */
    public StaticInvData(Player player) {
        super(Type.INVENTORY, player);
        // All six reads come from one PlayerInventory taken within a single constructor call.
        PlayerInventory inv = player.getInventory();
        storage = copy(inv.getStorageContents());
        helmet = copy(inv.getHelmet());
        chestplate = copy(inv.getChestplate());
        leggings = copy(inv.getLeggings());
        boots = copy(inv.getBoots());
        offHand = copy(inv.getItemInOffHand());
    }

    @Override
    public ItemStack[] getStorageContents() {
        // The same array is returned each time, so a caller writing into it alters what every
        // later caller sees.
        return storage;
    }

    @Override
    public ItemStack getHelmet() {
        return helmet;
    }

    @Override
    public ItemStack getChestplate() {
        return chestplate;
    }

    @Override
    public ItemStack getLeggings() {
        return leggings;
    }

    @Override
    public ItemStack getBoots() {
        return boots;
    }

    @Override
    public ItemStack getItemInOffHand() {
        return offHand;
    }
}
