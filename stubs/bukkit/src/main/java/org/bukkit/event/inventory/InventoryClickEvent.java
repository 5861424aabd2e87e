// Stand-in for org.bukkit.event.inventory.InventoryClickEvent: a left click on one raw slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    /**
     * A plain flag here; Bukkit stores cancellation as the event Result, with cancelled meaning
     * DENY.
     */
    private boolean cancel;

    public boolean isCancelled() { return cancel; }

    public void setCancelled(boolean cancel) { this.cancel = cancel; }

    public InventoryClickEvent(InventoryView view) {
        super(view);
    }

    public final HumanEntity getWhoClicked() { return transaction.getPlayer(); }
}
