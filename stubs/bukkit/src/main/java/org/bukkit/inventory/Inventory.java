// Stand-in for org.bukkit.inventory.Inventory: slots of ItemStacks, null where empty.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    ItemStack[] getStorageContents();
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
