// Stand-in for org.bukkit.block.Container.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
