/*
 * Shows or hides the on-screen keyboard through the system input method service; both methods
 * return quietly on a null context or view and log any exception instead of throwing it.
 */
package com.lanvonix.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import timber.log.Timber;

public final class SoftKeyboardUtils {
    private SoftKeyboardUtils() {
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null)
            return;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null)
            return;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding goes by the view's window token, so any view attached to the same window can
            // close the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }
}
