package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status: the status code of a finished call, 0 for success.
 */
public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
