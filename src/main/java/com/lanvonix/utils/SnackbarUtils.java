/*
 * Wraps Snackbar.make to build a snackbar from a parent view, message and duration without showing
 * it.
 */
package com.lanvonix.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarUtils {
    private SnackbarUtils() {
    }

    public static Snackbar makeSnackBar(View parent, CharSequence message, int duration) {
        return Snackbar.make(parent, message, duration);
    }

}
