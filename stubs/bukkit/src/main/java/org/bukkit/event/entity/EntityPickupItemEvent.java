// Stand-in for org.bukkit.event.entity.EntityPickupItemEvent: there are no item entities, so no getItem.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityPickupItemEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancel;

    public boolean isCancelled() { return cancel; }

    public void setCancelled(boolean cancel) { this.cancel = cancel; }
    private final LivingEntity entity;

    public EntityPickupItemEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() { return entity; }
}
