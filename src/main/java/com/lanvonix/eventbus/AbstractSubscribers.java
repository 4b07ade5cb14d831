package com.lanvonix.eventbus;

import java.util.UUID;

/*
Base class for event consumers. Each subscriber carries a UUID derived from its class name,
which BusProvider uses to keep track of its registration.
 */
public abstract class AbstractSubscribers {

    private UUID uuid;

    public AbstractSubscribers() {
        // Derived from the class name alone, so every instance of one subclass shares this UUID.
        setUuid(UUID.nameUUIDFromBytes(getClass().getName().getBytes()));
    }

    public UUID getUuid() {
        return uuid;
    }

    protected void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
