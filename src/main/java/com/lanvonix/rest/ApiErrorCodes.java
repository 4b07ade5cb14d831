package com.lanvonix.rest;

public abstract class ApiErrorCodes {

    public static final int SERVER_GENERIC_ERROR = 1;
    public static final int                    INVALID_SESSION     = 2;

    /**
     * Mixes HTTP statuses with the app's own INVALID_SESSION code (2).
     */
    public static final int[] GLOBAL_ERROR_CODES = {
            401, 404, 500, 503,
            INVALID_SESSION
    };

    private ApiErrorCodes() {}
}
