package com.lanvonix.utils;

import android.os.Build;

public class VersionUtils {

    /**
     * Checks if the build version is Android 5.0.x
     *
     * @return True if the current build version is equal to API 21, false otherwise
     */
    public static boolean isSdk21() {
        // Exact match, so API 22 and later return false.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
    }
}
