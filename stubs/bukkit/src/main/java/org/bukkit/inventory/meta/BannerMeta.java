// Stand-in for org.bukkit.inventory.meta.BannerMeta (type only).
package org.bukkit.inventory.meta;

public interface BannerMeta extends ItemMeta {
}
