/*
 * Adds a cache key string to the HTTP event base: the constructor passes locations, content
 * identifiers, payload and URL to the parent, then stores the key.
 */
package com.lanvonix.eventbus.generic;

public abstract class CachedHttpGenericEvent<T> extends HttpGenericEvent<T> {

    /**
     * Package-private, so classes in this package can read or write it directly as well as through
     * the accessors.
     */
    String cacheKey;

    public CachedHttpGenericEvent(Class<?>[] processLocations,
                                  Integer[] contentIdentifiers,
                                  T object,
                                  String url,
                                  String cacheKey) {
        super(processLocations, contentIdentifiers, object, url);

        setCacheKey(cacheKey);
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
