// Stand-in for org.bukkit.event.Event: each event class holds a static HandlerList.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
    public abstract HandlerList getHandlers();
}
