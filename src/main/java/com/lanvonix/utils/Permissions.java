package com.lanvonix.utils;

/**
 * Holds application permissions and constants related to app permissions.
 */
public final class Permissions {

    /** Permission used to allow internal components to receive broadcasts */
    public static final String ALLOW_INTERNAL_BROADCASTS = "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS";

    /**
     * Request code for the storage permission request. It must differ from other request codes
     * handled by the same component.
     */
    public static final int ACCESS_EXTERNAL_STORAGE_REQUEST_CODE = 1001;

    /** Permission protecting components */
    public static final String COMPONENT_ACCESS_PERMISSION = "com.lanvonix.permission.COMPONENT_ACCESS_PERMISSION";

    /**
     * Holds constants only and cannot be instantiated.
     */
    private Permissions() {
    }
}
