package com.lanvonix.helpers.google;

/**
 * This interface can be used by clients to be notified when some Google Plus SDK event occurs.
 */
public interface GoogleEventsCallbacks {

    /**
     * Google Plus SDK method callback, for when a user is signed in.
     */
    void onGoogleSignedIn();

    /**
     * Google Plus SDK method callback, for when a user is signed out.
     */
    void onGoogleSignedOut();

    /**
     * Google Plus SDK method callback, for when Google Access is revoked.
     */
    void onGoogleAccessRevoked();

    /**
     * Google Plus SDK method callback, for when a Google Error occurs.
     */
    void onGoogleError();
}
