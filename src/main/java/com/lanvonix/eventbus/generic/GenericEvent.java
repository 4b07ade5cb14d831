package com.lanvonix.eventbus.generic;

import com.lanvonix.eventbus.EventManager;

import java.util.UUID;

/**
 * Base of every event. It holds where the event may be processed, which content it applies to, its
 * payload, its creation time and a random UUID.
 */
public abstract class GenericEvent<T> {

    /**
     * When true, a failed content check also removes the event from the EventManager, keyed by
     * this event's UUID.
     */
    public static final boolean REMOVE_UNPROCESSED_EVENT_IF_CONTENT_IDENTIFIER_CONSTRAINT_IS_NOT_SATISFIED = true;

    private Runnable runnable;
    /**
     * Unique identifier of the event
     */
    private UUID uuid;

    private boolean eventManagerSkipped;

    /**
     * Contains all classes where the event can be processed.
     */
    private Class<?>[] locationConstraints;

    /**
     * Contains all the identifiers of the content type on which the event is associated to.
     */
    private Integer[] contentConstraints;

    /**
     * The object on which the event is associated to.
     */
    private T object;

    /**
     * The timestamp of the creation of the event.
     */
    private Long timestamp;

    /**
     * Constructor
     */
    public GenericEvent(Class<?>[] locationConstraints,
                        Integer[] contentConstraints,
                        T object) {

        setLocationConstraints(locationConstraints);
        setContentConstraints(contentConstraints);
        setObject(object);
        setTimestamp(System.currentTimeMillis());
        // Subclasses may replace this random UUID after this constructor returns. All later
        // removals then use the replaced value.
        setUuid(UUID.randomUUID());
    }

    /**
     * UUID getter
     *
     * @return {@link UUID}
     */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * UUID setter
     *
     * @param uuid of the event
     */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Location constraints getter
     *
     * @return an array of the classes which can process the event.
     */
    public Class<?>[] getLocationConstraints() {
        return locationConstraints;
    }

    /**
     * Location constraints setter
     *
     * @param locationConstraints array of the classes which can process the event.
     */
    public void setLocationConstraints(Class<?>[] locationConstraints) {
        this.locationConstraints = locationConstraints;
    }

    /**
     * Content constraints getter
     *
     * @return the array of the identifiers which describe the type of content of the event
     */
    public Integer[] getContentConstraints() {
        return contentConstraints;
    }

    /**
     * Content constraints setter
     *
     * @param contentConstraints the array of the identifiers which describe the type of content of the event
     */
    public void setContentConstraints(Integer[] contentConstraints) {
        this.contentConstraints = contentConstraints;
    }

    /**
     * Object getter
     *
     * @return the object on which the event is associated to
     */
    public T getObject() {
        return object;
    }

    /**
     * Object setter
     *
     * @param object the object on which the event is associated to
     */
    private void setObject(T object) {
        this.object = object;
    }

    /**
     * Timestamp getter
     *
     * @return the timestamp of the creation of the event
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Timestamp setter
     *
     * @param timestamp the timestamp of the creation of the event
     */
    public void setTimestamp(Long timestamp) {
        // A null timestamp means now, so the stored timestamp is never null.
        if (timestamp == null) {
            setTimestamp(System.currentTimeMillis());
            return;
        }

        this.timestamp = timestamp;
    }

    /**
     * Runnable getter
     *
     * @return the runnable of the event
     */
    public Runnable getRunnable() {
        return runnable;
    }

    /**
     * Runnable setter
     *
     * @param runnable the runnable of the event
     */
    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public boolean isEventManagerSkipped() {
        return eventManagerSkipped;
    }

    /**
     * Only subclasses can set this. PlaySongEvent and StopMusicEvent set it to true in their
     * constructors.
     */
    protected void setEventManagerSkipped(boolean eventManagerSkipped) {
        this.eventManagerSkipped = eventManagerSkipped;
    }

    /**
     * Check whether the event can be processed by the current location or not
     *
     * @param location the location whose compatibility needs to be checked
     * @return true if the event can be processed by the current location,
     * false otherwise
     */
    public boolean canBeProcessed(Class<?> location) {
        // No location constraint: processable everywhere
        if (getLocationConstraints() == null) {
            return true;
        }

        // Not processable event
        if (getLocationConstraints().length == 0) {
            return false;
        }

        // No location provided
        if (location == null) {
            return false;
        }

        // Match is by Class.equals, so a subclass of a listed class is not accepted. An empty
        // array blocks every location, while a null array allows all.
        for (Class<?> l : getLocationConstraints()) {
            if (l.equals(location)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether the event can be processed by the current content or not
     *
     * @param contentIdentifier the identifier of the content to be checked
     * @return true if the event can be processed by the current content,
     * false otherwise
     */
    public boolean satisfiesContentConstraint(Integer contentIdentifier) {
        // No content constraint: processable for any content
        if (getContentConstraints() == null) {
            return true;
        }

        // Not processable event
        if (getContentConstraints().length == 0) {
            // Unlike canBeProcessed, a failed check here has a side effect: the event is removed
            // from the EventManager.
            if (REMOVE_UNPROCESSED_EVENT_IF_CONTENT_IDENTIFIER_CONSTRAINT_IS_NOT_SATISFIED) {
                removeUnprocessedEvent();
            }

            return false;
        }

        // No content identifier provided
        if (contentIdentifier == null) {
            if (REMOVE_UNPROCESSED_EVENT_IF_CONTENT_IDENTIFIER_CONSTRAINT_IS_NOT_SATISFIED) {
                removeUnprocessedEvent();
            }

            return false;
        }

        // Uses equals, not ==, so boxed values outside the small Integer cache still match by
        // value (e.g. 1000 matches 1000).
        for (Integer i : getContentConstraints()) {
            if (i.equals(contentIdentifier)) {
                return true;
            }
        }

        // No matching content identifier: the event is useless here,
        // so it is removed
        if (REMOVE_UNPROCESSED_EVENT_IF_CONTENT_IDENTIFIER_CONSTRAINT_IS_NOT_SATISFIED) {
            removeUnprocessedEvent();
        }

        return false;
    }

    /**
     * Remove the event from the list of unprocessed events
     */
    private void removeUnprocessedEvent() {
        // Removal is keyed by UUID. For types with a fixed per-class UUID, every instance shares
        // that key.
        EventManager.getInstance().removeEvent(getUuid());
    }
}
