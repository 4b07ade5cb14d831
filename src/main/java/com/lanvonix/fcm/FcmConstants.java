package com.lanvonix.fcm;

/**
 * Class that defines the constants to be used along the FCM integration.
 */
public final class FcmConstants {
    /**
     * Broadcast action to send internally when an FCM message is received.
     */
    public static final String INTENT_FILTER_FCM_MESSAGE = "com.lanvonix.INTENT_FILTER_FCM_MESSAGE";

    /**
     * Intent extra data key to send message data.
     */
    public static final String INTENT_EXTRA_FCM_NOTIFICATION_ID = "com.lanvonix.INTENT_EXTRA_FCM_NOTIFICATION_ID";
    /**
     * Every key carries the package prefix, so these extras cannot clash with plain keys set
     * elsewhere on the same intent.
     */
    public static final String INTENT_EXTRA_FCM_MESSAGE_TITLE = "com.lanvonix.INTENT_EXTRA_FCM_MESSAGE_TITLE";
    public static final String INTENT_EXTRA_FCM_MESSAGE_BODY = "com.lanvonix.INTENT_EXTRA_FCM_MESSAGE_BODY";
    public static final String INTENT_EXTRA_FCM_NOTIFICATION_SOUND_URI = "com.lanvonix.INTENT_EXTRA_FCM_NOTIFICATION_SOUND_URI";
    public static final String INTENT_EXTRA_FCM_NOTIFICATION_GO_TO = "com.lanvonix.INTENT_EXTRA_FCM_NOTIFICATION_GO_TO";
    public static final String INTENT_EXTRA_FCM_TOKEN = "com.lanvonix.INTENT_EXTRA_FCM_TOKEN";
    /**
     * Holds the int FcmMessage type. FcmNotificationClickListenerService reads it to decide which
     * activity, if any, to open.
     */
    public static final String INTENT_EXTRA_MESSAGE_TYPE = "com.lanvonix.INTENT_EXTRA_MESSAGE_TYPE";

    private FcmConstants() {
        // This constructor should not be called.
    }
}
