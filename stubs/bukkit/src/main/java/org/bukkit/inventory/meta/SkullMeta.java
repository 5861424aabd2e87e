// Stand-in for org.bukkit.inventory.meta.SkullMeta: player heads.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    boolean hasOwner();
    String getOwner();
    boolean setOwner(String owner);
}
