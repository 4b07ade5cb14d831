/*
 * Event whose payload is a CacheEntryModel; it adds no state and passes its three constructor
 * arguments straight to GenericEvent.
 */
package com.lanvonix.eventbus.rest.httpresponse;

import com.lanvonix.db.cache.CacheEntryModel;
import com.lanvonix.eventbus.generic.GenericEvent;

public class HttpCachedResponseEvent extends GenericEvent<CacheEntryModel> {

    public HttpCachedResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, CacheEntryModel object) {
        super(processLocations, contentIdentifiers, object);
    }
}
