// Stand-in for org.bukkit.inventory.meta.PotionMeta (type only).
package org.bukkit.inventory.meta;

public interface PotionMeta extends ItemMeta {
}
