package com.lanvonix.fcm;

/**
 * Defines how to handle the FCM notification messages.
 */
public final class FcmDisplayNotificationsMechanism
{
    /**
     * Mode in which the FCM messages can be handled.
     */
    public enum Mode
    {
        KNOWN_TYPES,
        ALL
    }

    private FcmDisplayNotificationsMechanism()
    {
        // This constructor should not be called.
    }

    /**
     * Gets the default mode to filter the type of FCM messages shown in the notification bar.
     * <p>
     * The default mode is {@link Mode#KNOWN_TYPES}. Uses a few number of specific FCM messages,
     * <p>
     * e.g.:
     * <p>
     * 1 for the Generic Notification
     * <p>
     * </p> Any FCM message defined as valid in the {@link FcmMessage} class.
     *
     * @return A {@link Mode} value.
     * @see FcmMessage
     */
    public static Mode getDefaultMode()
    {
        // Under KNOWN_TYPES, FcmMessage.isTypeValid accepts only the listed types. Returning ALL
        // would make it accept any type whenever the caller does not ignore the mode.
        return Mode.KNOWN_TYPES;
    }
}
