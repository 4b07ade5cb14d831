package com.lanvonix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanvonix.helpers.ObjectSerializableHelper;
import com.lanvonix.navigationdrawer.AbstractNavigationMenuItem;
import com.lanvonix.ui.fragments.SettingsFragment;

/**
 * Shared prefs getters and setters
 */
public abstract class SharedPrefsUtils {

    /** Shared prefs key for the application version code */
    public static final String PREFS_KEY_APP_VERSION_CODE = "com.lanvonix.PREFS_KEY_APP_VERSION_CODE";

    /** Shared prefs key for the navigation drawer selected menu item */
    private static final String PREFS_KEY_NAVIGATION_DRAWER_SELECTED_MENU_ITEM =
            "com.lanvonix.PREFS_KEY_NAVIGATION_DRAWER_SELECTED_MENU_ITEM";

    /** Shared prefs key for the preferred bitrate */
    private static final String PREFS_KEY_PREFERRED_BITRATE = "com.lanvonix.PREFS_KEY_PREFERRED_BITRATE";

    /** Shared prefs key for skipping the alert when the user starts downloading outside Wi-Fi */
    private static final String PREFS_KEY_SKIP_DOWNLOADING_ON_MOBILE_NETWORK_ALERT =
            "com.lanvonix.PREFS_KEY_SKIP_DOWNLOADING_ON_MOBILE_NETWORK_ALERT";

    /** Shared prefs key for tutorial is visible */
    public static final String PREFS_KEY_IS_TUTORIAL_VISIBLE = "com.lanvonix.PREFS_KEY_IS_TUTORIAL_VISIBLE";

    /**
     * Used to save the {@link AbstractNavigationMenuItem} to the shared preferences.
     *
     * @param context      Current {@link Context}.
     * @param selectedItem {@link AbstractNavigationMenuItem} selected.
     */
    public static synchronized void saveSelectedNavigationMenuItem(Context context,
                                                                   AbstractNavigationMenuItem selectedItem) {
        // Synchronized on the class, but the unsynchronized methods here do not take that lock. A
        // null item leaves the saved one unchanged. The item is stored as a serialized string, and
        // apply writes asynchronously.
        if (context == null || selectedItem == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_KEY_NAVIGATION_DRAWER_SELECTED_MENU_ITEM,
                ObjectSerializableHelper.objectToString(selectedItem));
        editor.apply();
    }

    /**
     * Used to get the last selected {@link AbstractNavigationMenuItem} from shared preferences.
     *
     * @param context Current {@link Context}.
     * @return {@link AbstractNavigationMenuItem} selected.
     */
    public static synchronized AbstractNavigationMenuItem getSelectedNavigationMenuItem(Context context) {
        if (context == null) return null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // Any failure, including an unreadable value or a failed cast, returns null.
            return (AbstractNavigationMenuItem) ObjectSerializableHelper
                    .stringToObject(prefs.getString(PREFS_KEY_NAVIGATION_DRAWER_SELECTED_MENU_ITEM, null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Remember if the user checked "Don't ask me again" after he was alerted about not beeing connected to a Wi-Fi network
     */
    public static synchronized void setSkipDownloadingOnMobileNetworkAlert(Context context, boolean skip) {
        if (context == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_KEY_SKIP_DOWNLOADING_ON_MOBILE_NETWORK_ALERT, skip);
        editor.apply();
    }

    /**
     * Check if the downloading on mobile network alert should be skipped.
     *
     * @param context Current {@link Context}.
     * @return true if the alert was already shown and the user choose to skip it, false otherwise.
     */
    public static boolean skipDownloadingOnMobileNetworkAlert(Context context) {
        if (context == null) return false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // False until the user opts out through setSkipDownloadingOnMobileNetworkAlert.
        return prefs.getBoolean(PREFS_KEY_SKIP_DOWNLOADING_ON_MOBILE_NETWORK_ALERT, false);
    }

    /**
     * Used to save the preferred bitrate into shared preferences.
     *
     * @param context Current {@link Context}.
     * @param bitRate Value of bitrate to be saved.
     */
    public static synchronized void setPreferredBitRate(Context context, int bitRate) {
        if (context == null) return;
        // Collects the value of every BitRate constant so that only known bitrates are stored. Any
        // other bitRate is replaced by the default before writing.
        int[] availableBitRateValues = new int[SettingsFragment.BitRate.values().length];
        for (int i = 0; i < SettingsFragment.BitRate.values().length; i++) {
            SettingsFragment.BitRate availableBitRate = SettingsFragment.BitRate.values()[i];
            if (availableBitRate == null) continue;
            availableBitRateValues[i] = availableBitRate.getValue();
        }
        if (!ArrayUtils.inArray(bitRate, availableBitRateValues)) bitRate = SettingsFragment.BitRate.getDefault().getValue();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_KEY_PREFERRED_BITRATE, bitRate);
        editor.apply();
    }

    /**
     * Used to remove the preferred bitrate preference from shared preferences.
     *
     * @param context Current {@link Context}.
     */
    public static synchronized void removeBitRatePreference(Context context) {
        if (context == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREFS_KEY_PREFERRED_BITRATE);
        editor.apply();
    }

    /**
     * Used to retrieve the preferred bitrate from shared preferences.
     *
     * @return Preferred bitrate value.
     */
    public static int getPreferredBitRate(Context context) {
        if (context == null) return SettingsFragment.BitRate.getDefault().getValue();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Not validated on read. The default is returned when nothing was saved.
        return prefs.getInt(PREFS_KEY_PREFERRED_BITRATE, SettingsFragment.BitRate.getDefault().getValue());
    }

    /**
     * Is tutorial visible flag
     *
     * @param context The activity context.
     * @return True if tutorial is visible and false otherwise.
     */
    public static boolean isTutorialVisible(Context context) {
        // Defaults to true, so the tutorial shows until it is explicitly hidden. It is also true
        // for a null context.
        if (context == null) return true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean(PREFS_KEY_IS_TUTORIAL_VISIBLE, true);
    }

    /**
     * Set tutorial visible flag
     *
     * @param context   The activity context.
     * @param isVisible Is tutorial visible.
     */
    public static void setTutorialVisible(Context context, boolean isVisible) {
        if (context == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_KEY_IS_TUTORIAL_VISIBLE, isVisible);
        // apply exists from API 9 (Gingerbread) and writes asynchronously. Older platforms fall
        // back to the synchronous commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Gets boolean from shared preferences
     *
     * @param context     The activity context.
     * @param key         The preferences key.
     * @return Boolean value for the preference
     */
    public static Boolean getBooleanWithKey(Context context, String key) {
        // Returns null rather than false for a null context or an empty key, so callers that unbox
        // the result must check for it. An absent key reads as false, the same as a stored false.
        // getBoolean throws ClassCastException if the key holds another type.
        if (context == null || TextUtils.isEmpty(key)) return null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean(key, false);
    }

    /**
     * Sets boolean to shared preferences
     *
     * @param context     The activity context.
     * @param key         The preferences key.
     * @param value       The boolean value to be set.
     */
    public static void setBooleanWithKey(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static Integer getIntWithKey(Context context, String key) {
        // -1 marks an absent key and cannot be told apart from a stored -1. null means a null
        // context or an empty key.
        if (context == null || TextUtils.isEmpty(key)) return null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getInt(key, -1);
    }

    public static void setIntWithKey(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Used to remove the preference with the provided key from shared prefs.
     *
     * @param context Current {@link Context}.
     * @param key     Key for the value to be removed.
     */
    public static void removeValueWithKey(Context context, String key) {
        // A null context or an empty key makes this a no-op.
        if (context == null || TextUtils.isEmpty(key)) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Used to save the current application version code.
     *
     * @param context        Current {@link Context}.
     * @param appVersionCode Version code to be saved.
     */
    public static void saveApplicationVersionCode(Context context, int appVersionCode) {
        if (context == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_KEY_APP_VERSION_CODE, appVersionCode);
        editor.apply();
    }

    /**
     * Used to retrieve the saved application version code.
     *
     * @param context Current {@link Context}.
     * @return Saved version code from shared preferences, -1 if not found or an error occurred.
     */
    public static int getSavedApplicationVersionCode(Context context) {
        if (context == null) return -1;
        // getInt throws ClassCastException when the key holds a non-int value. That case also
        // yields -1.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            return prefs.getInt(PREFS_KEY_APP_VERSION_CODE, -1);
        } catch (Exception e) {
            return -1;
        }
    }
}
