package com.google.android.gms.auth;

/**
 * Stand-in for Play services' GoogleAuthException: a token request failed for a reason other
 * than I/O.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
