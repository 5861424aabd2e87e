// Stand-in for org.bukkit.inventory.PlayerInventory: 0-8 hotbar, 9-35 main, 36-39 boots to helmet, 40 off hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    ItemStack getItemInHand();
    ItemStack getHelmet();
    ItemStack getChestplate();
    ItemStack getLeggings();
    ItemStack getBoots();
    int getHeldItemSlot();
    void setHeldItemSlot(int slot);
}
