/*
 * Holds the app error codes and the list treated as global errors. That list mixes the HTTP
 * statuses 401, 404, 500 and 503 with the app's INVALID_SESSION code 2.
 */
package com.lanvonix.rest;

import java.net.HttpURLConnection;

public abstract class ApiErrorCodes {

    public static final int SERVER_GENERIC_ERROR = 1;
    public static final int                    INVALID_SESSION     = 2;

    public static final int[] GLOBAL_ERROR_CODES = {
            HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_UNAVAILABLE,
            INVALID_SESSION
    };

    private ApiErrorCodes() {}
}
