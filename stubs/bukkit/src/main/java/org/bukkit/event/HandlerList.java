// Stand-in for org.bukkit.event.HandlerList: the listeners of one event class, in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // A duplicate registration is simply added again here; Bukkit's register throws
        // IllegalStateException when the listener is already in the list.
        handlers.add(listener);
        handlers.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Listener listener) {
        forAll(h -> h.handlers.removeIf(r -> r.getListener() == listener));
    }

    public static void unregisterAll(Plugin plugin) {
        forAll(h -> h.handlers.removeIf(r -> r.getPlugin() == plugin));
    }

    public static void unregisterAll() {
        forAll(h -> h.handlers.clear());
    }

    private static void forAll(java.util.function.Consumer<HandlerList> action) {
        synchronized (ALL) {
            for (HandlerList h : ALL) {
                synchronized (h) {
                    action.accept(h);
                }
            }
        }
    }
}
