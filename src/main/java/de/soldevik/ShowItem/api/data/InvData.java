package de.soldevik.ShowItem.api.data;

import org.bukkit.inventory.ItemStack;

/**
 * A player's inventory, with armour and off hand.
 */
public interface InvData extends Data {

    /** @return The helmet */
    ItemStack getHelmet();

    /** @return The chestplate */
    ItemStack getChestplate();

    /** @return The leggings */
    ItemStack getLeggings();

    /** @return The boots */
    ItemStack getBoots();

    /** @return The item in the off hand */
    ItemStack getItemInOffHand();
}
