// Stand-in for org.bukkit.inventory.PlayerInventory: 0-8 hotbar, 9-35 main, 36-39 boots to helmet, 40 off hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
    ItemStack getItemInHand();
    void setItemInHand(ItemStack item);
    ItemStack getHelmet();
    void setHelmet(ItemStack item);
    ItemStack getChestplate();
    void setChestplate(ItemStack item);
    ItemStack getLeggings();
    void setLeggings(ItemStack item);
    ItemStack getBoots();
    void setBoots(ItemStack item);
    ItemStack[] getArmorContents();
    int getHeldItemSlot();
    void setHeldItemSlot(int slot);

    HumanEntity getHolder();
}
