package com.lanvonix.fcm;

/**
 * Interface definition for a callback to be invoked when the FCM events are detected.
 */
public interface FcmEventsCallbacks
{
    /**
     * Called to signal the complete state of the registration process of the FCM.
     *
     * @param sentToken Value used to indicate whether the registration token was sent to the server.
     */
    void onRegistrationComplete(boolean sentToken);
}
