package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Play services' UserRecoverableAuthException: a token request that needs the user's
 * consent first, shown by starting getIntent(). The stand-in never needs consent, so it never
 * throws this.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
