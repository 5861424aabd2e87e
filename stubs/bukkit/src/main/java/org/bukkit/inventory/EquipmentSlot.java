// Stand-in for org.bukkit.inventory.EquipmentSlot.
package org.bukkit.inventory;

public enum EquipmentSlot {
    /**
     * Only HAND here; Bukkit also has OFF_HAND and the four armour slots.
     */
    HAND
}
