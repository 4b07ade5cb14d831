/*
 * Abstract base for HTTP response events that carry a payload of type T plus the URL and cache key
 * given to CachedHttpGenericEvent. It adds a mutable cacheEnabled flag.
 */
package com.lanvonix.eventbus.rest.httpresponse;

import com.lanvonix.eventbus.generic.CachedHttpGenericEvent;

abstract public class HttpResponseEvent<T> extends CachedHttpGenericEvent<T> {
    private boolean cacheEnabled;

    public HttpResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, T object,
                             String url, String cacheKey) {
        super(processLocations, contentIdentifiers, object, url, cacheKey);

        // Caching stays off unless the six-argument constructor or setCacheEnabled turns it on.
        setCacheEnabled(false);
    }

    public HttpResponseEvent(Class<?>[] processLocations, Integer[] contentIdentifiers, T object,
                             String url, String cacheKey, boolean cacheEnabled) {
        super(processLocations, contentIdentifiers, object, url, cacheKey);

        setCacheEnabled(cacheEnabled);
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
