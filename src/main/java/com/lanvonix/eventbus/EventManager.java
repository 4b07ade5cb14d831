/*
 * Holds GenericEvents in a singleton map keyed by each event's UUID so they can be posted again
 * later; BusProvider.post adds each GenericEvent it posts. produceEvents posts the held events
 * again, either all of them or only those whose location constraints contain the given class.
 * Events stay in the map until they are removed by UUID, by location, or all at once. The public
 * methods are synchronized on the single instance.
 */
package com.lanvonix.eventbus;

import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.utils.ArrayUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/*
Keeps posted events until they are removed, so they can be posted again for a given location.
 */

public class EventManager {

    private static EventManager sInstance;

    public static EventManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    private ConcurrentHashMap<UUID, GenericEvent<?>> unprocessedEvents = new ConcurrentHashMap<>();

    private EventManager () {
    }

    /**
     * Events flagged as skipped are never kept. An event with a UUID that is already held replaces
     * the earlier entry.
     */
    synchronized public void addEvent(GenericEvent<?> event) {
        if (event.isEventManagerSkipped()) {
            return;
        }
        unprocessedEvents.put(event.getUuid(), event);
    }

    synchronized public void removeEvent(UUID eventUuid) {
        unprocessedEvents.remove(eventUuid);
    }

    /**
     * A null location posts every held event. Each post goes back through BusProvider.post into
     * addEvent, which puts the same UUID again during the loop. The lock is reentrant and the
     * iterator of a ConcurrentHashMap tolerates this change.
     */
    synchronized public void produceEvents(Class<?> processLocation) {
        for (Iterator<Map.Entry<UUID, GenericEvent<?>>> iter = unprocessedEvents.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<UUID, GenericEvent<?>> entry = iter.next();
            GenericEvent<?> event = entry.getValue();

            if (event != null) {
                if (processLocation == null) {
                    BusProvider.getInstance().post(event);
                } else if (ArrayUtils.inArray(processLocation, event.getLocationConstraints())) {
                    BusProvider.getInstance().post(event);
                }
            }
        }
    }

    /**
     * Unlike produceEvents, a null location removes nothing. Removing entries inside the loop is
     * allowed by the ConcurrentHashMap iterator.
     */
    synchronized public void removeEvents(Class<?> processLocation) {
        for (Iterator<Map.Entry<UUID, GenericEvent<?>>> iter = unprocessedEvents.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<UUID, GenericEvent<?>> entry = iter.next();
            GenericEvent<?> event = entry.getValue();

            if (event != null) {
                if (processLocation != null && ArrayUtils.inArray(processLocation, event.getLocationConstraints())) {
                    removeEvent(entry.getKey());
                }
            }
        }
    }

    synchronized public void clearAllEvents() {
        unprocessedEvents.clear();
    }
}
