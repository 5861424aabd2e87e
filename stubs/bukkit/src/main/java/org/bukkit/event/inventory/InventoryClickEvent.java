// Stand-in for org.bukkit.event.inventory.InventoryClickEvent: a left click on one raw slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancel;

    public boolean isCancelled() { return cancel; }

    public void setCancelled(boolean cancel) { this.cancel = cancel; }
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public final HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return transaction.convertSlot(rawSlot); }
    public Inventory getClickedInventory() { return transaction.getInventory(rawSlot); }

    public ItemStack getCurrentItem() {
        Inventory inv = getClickedInventory();
        return inv == null ? null : inv.getItem(getSlot());
    }
}
