// Stand-in for org.bukkit.entity.HumanEntity: inventories, open view, game mode.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.*;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    PlayerInventory getInventory();
    Inventory getEnderChest();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    InventoryView getOpenInventory();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    ItemStack getItemInHand();
}
