/*
 * Delivers events by their exact class. register and unregister change a map from event class to
 * listener list while holding the bus's lock. post copies the matching list under that lock and
 * then calls each listener outside it, on the posting thread. One shared instance serves the whole
 * app.
 */
package eventbus;

import events.Event;
import events.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: listeners registered for an event class get each event of that class, on
 * the thread that posts it.
 */
public final class EventBus {
    private static final EventBus instance = new EventBus();
    /**
     * Keys are exact event classes, and each list keeps registration order, which is also delivery
     * order.
     */
    private final Map<Class<? extends Event>, List<EventListener>> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void register(Class<? extends Event> type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // A listener registered twice for one type is kept once, so it gets each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(Class<? extends Event> type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(Event event) {
        List<EventListener> list;
        synchronized (this) {
            // The lookup uses the posted object's own class, so listeners registered for a
            // superclass such as Event receive nothing.
            List<EventListener> registered = listeners.get(event.getClass());
            if (registered == null) {
                return;
            }
            // Listeners can register or unregister while an event is being delivered, because the
            // loop runs over this copy.
            list = new ArrayList<>(registered);
        }
        for (EventListener listener : list) {
            listener.onEvent(event);
        }
    }
}
