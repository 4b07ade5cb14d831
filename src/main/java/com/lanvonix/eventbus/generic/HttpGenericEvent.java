package com.lanvonix.eventbus.generic;

/**
 * Adds the url of the HTTP call the event belongs to.
 */
public abstract class HttpGenericEvent<T> extends GenericEvent<T> {

    String url;

    public HttpGenericEvent(Class<?>[] processLocations,
                            Integer[] contentIdentifiers,
                            T object,
                            String url) {
        super(processLocations, contentIdentifiers, object);

        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
