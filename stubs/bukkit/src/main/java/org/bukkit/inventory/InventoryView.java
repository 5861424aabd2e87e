// Stand-in for org.bukkit.inventory.InventoryView: the open (top) inventory, its viewer and title.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private final String title;

    /**
     * Unlike Bukkit's abstract class, anyone may construct one here.
     */
    public InventoryView(Inventory top, HumanEntity player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return title; }
}
