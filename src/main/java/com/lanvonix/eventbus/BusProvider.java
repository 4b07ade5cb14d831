package com.lanvonix.eventbus;

import com.lanvonix.eventbus.generic.GenericEvent;
import com.squareup.otto.Bus;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/*
Singleton wrapper around the Otto bus. All producing and subscribing goes through here.

Producers and subscribers are tracked by UUID so that each kind is registered only once.
ApiHelper objects are passed to the bus without being tracked.
 */
public class BusProvider {

    private Bus bus;
    private static BusProvider sInstance;

    private ConcurrentHashMap<UUID, Boolean> registeredProducers = new ConcurrentHashMap<>();
    /**
     * The registered instance per subscriber class UUID.
     */
    private ConcurrentHashMap<UUID, Object> registeredSubscribers = new ConcurrentHashMap<>();

    public static BusProvider getInstance() {
        if (sInstance == null) {
            sInstance = new BusProvider(new MainThreadBus());
        }
        return sInstance;
    }

    private BusProvider(Bus bus) {
        this.bus = bus;
    }

    private Bus getBus() {
        return bus;
    }

    /**
     * A null object throws NullPointerException at getClass(). Producers are marked without a
     * duplicate check, while subscribers are deduplicated per class through their shared UUID.
     */
    public synchronized void register(Object object) {

        boolean marked = false;

        if (AbstractProducers.class.isAssignableFrom(object.getClass())) {

            // Marked before the bus call; a new mark is undone below if bus registration fails.
            marked = registeredProducers.put( ((AbstractProducers) object).getUuid() , true) == null;

        } else if (AbstractSubscribers.class.isAssignableFrom(object.getClass())) {

            // A later instance of an already registered subscriber class is dropped silently, and
            // only the first instance receives events.
            if(isRegistered(object)) {
                // A subscriber of this class is already registered
                return;
            }

            registeredSubscribers.put( ((AbstractSubscribers) object).getUuid() , object);
            marked = true;

        } else if(ApiHelper.class.isAssignableFrom(object.getClass())) {
            // Allowed to pass through
        } else {
            throw new IllegalArgumentException("Are you sure the registered object is an instance of "
                    + AbstractProducers.class.getName() + " or " + AbstractSubscribers.class.getName() + "?");
        }

        try {
            getBus().register(object);
        } catch (Exception e) {
            Timber.e(e, null);
            if (marked) {
                if (object instanceof AbstractProducers) {
                    registeredProducers.remove( ((AbstractProducers) object).getUuid() );
                } else {
                    registeredSubscribers.remove( ((AbstractSubscribers) object).getUuid() );
                }
            }
        }
    }

    public synchronized void unregister(Object object) {

        // ApiHelper objects are not tracked, so they are always passed on to the bus
        if(!ApiHelper.class.isAssignableFrom(object.getClass()) && !isRegistered(object)) {
            return;
        }

        if (AbstractProducers.class.isAssignableFrom(object.getClass())) {

            registeredProducers.remove( ((AbstractProducers) object).getUuid() );

        } else if (AbstractSubscribers.class.isAssignableFrom(object.getClass())) {

            // The UUID belongs to the class; only the instance that was registered clears the mark.
            if (!registeredSubscribers.remove( ((AbstractSubscribers) object).getUuid() , object)) {
                return;
            }

        } else if(ApiHelper.class.isAssignableFrom(object.getClass())) {
            // Allowed to pass through
        } else {
            throw new IllegalArgumentException("Are you sure the unregistered object is an instance of "
                    + AbstractProducers.class.getName() + " or " + AbstractSubscribers.class.getName() + "?");
        }

        try {
            getBus().unregister(object);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    private synchronized boolean isRegistered(Object object) {

        Boolean isRegistered = false;

        if (AbstractProducers.class.isAssignableFrom(object.getClass())) {

            isRegistered = registeredProducers.get( ((AbstractProducers) object).getUuid() );

        } else if (AbstractSubscribers.class.isAssignableFrom(object.getClass())) {

            isRegistered = registeredSubscribers.containsKey( ((AbstractSubscribers) object).getUuid() );

        } else if (ApiHelper.class.isAssignableFrom(object.getClass())) {
            // ApiHelper objects are not tracked
        }

        // get() returns null for an unknown UUID. Turning it into false avoids a
        // NullPointerException when the Boolean is unboxed on return.
        if(isRegistered == null) {
            isRegistered = false;
        }

        return isRegistered;
    }

    public void post(Object event) {
        // GenericEvents are also kept in the EventManager so they can be posted again later

        if (GenericEvent.class.isAssignableFrom(event.getClass())) {

            // Stored before posting so that a later replay through EventManager can find it.
            // Events marked to skip the manager are not stored.
            EventManager.getInstance().addEvent( (GenericEvent<?>) event);
        }

        getBus().post(event);
    }

}
