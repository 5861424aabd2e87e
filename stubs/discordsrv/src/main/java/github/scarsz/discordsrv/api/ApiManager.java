// Stand-in for DiscordSRV's ApiManager: calls the @Subscribe methods of subscribed objects.
package github.scarsz.discordsrv.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApiManager {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(Object listener) {
        // DiscordSRV rejects objects without @Subscribe methods and skips repeats, but this stub
        // adds any object, so a repeat runs twice.
        listeners.add(listener);
    }

    public void unsubscribeAll() {
        listeners.clear();
    }

    public void callEvent(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Logger.getLogger("DiscordSRV").log(Level.SEVERE, "Subscriber " + listener + " failed", e);
                    }
                }
            }
        }
    }
}
