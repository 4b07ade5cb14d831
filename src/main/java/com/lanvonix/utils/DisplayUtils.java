/*
 * Builds a readable report of the device and display and gives the screen height in pixels and in
 * dp. The report covers manufacturer and model, pixel resolution, density bucket, screen size
 * class and orientation. getScreenInfo assembles it, calling getDeviceInfo and getScreenResolution
 * inside a single catch, so any failure yields an empty string. The two height methods have no
 * such guard and read metrics from the default display of the window service.
 */
package com.lanvonix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import timber.log.Timber;

/**
 * Used to extract and format display specific information
 */
public final class DisplayUtils {
    // everything here is static - so only one instance of this
    private DisplayUtils() {}

    public static String getScreenInfo(Context context) {

        // A null context returns the same empty string as a failure, so callers cannot tell the
        // two cases apart.
        if (context == null) return "";

        try {

            String density;
            // Several dpi constants share one label: 420 dpi falls into XXHDPI and TV (213) into
            // HDPI. A dpi without a case, such as 440, yields "Density is unknown".
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    density = "LDPI";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    density = "MDPI";
                    break;
                case DisplayMetrics.DENSITY_TV:
                case DisplayMetrics.DENSITY_HIGH:
                    density = "HDPI";
                    break;
                case DisplayMetrics.DENSITY_280:
                case DisplayMetrics.DENSITY_XHIGH:
                    density = "XHDPI";
                    break;
                case DisplayMetrics.DENSITY_360:
                case DisplayMetrics.DENSITY_400:
                case DisplayMetrics.DENSITY_420:
                case DisplayMetrics.DENSITY_XXHIGH:
                    density = "XXHDPI";
                    break;
                case DisplayMetrics.DENSITY_560:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    density = "XXXHDPI";
                    break;
                default:
                    density = "Density is unknown";
            }

            String screenSize;

            // screenLayout packs several fields, so the mask keeps only the size bits before
            // matching.
            switch (context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    screenSize = "Small screen";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    screenSize = "Normal screen";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    screenSize = "Large screen";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    screenSize = "XLarge Screen";
                    break;
                default:
                    screenSize = "Screen size is neither xlarge, large, normal or small";
            }

            int smallestScreenWidthDp = context.getResources()
                    .getConfiguration().smallestScreenWidthDp;

            // The value stays "Unknown" for any orientation other than portrait or landscape, such
            // as ORIENTATION_UNDEFINED.
            String orientation = "Unknown";
            switch (context.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    orientation = "Portrait";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientation = "Landscape";
                    break;
            }
            return String.format("DEVICE INFO: %s,\nSCREEN RESOLUTION: %s,\n"
                            + "CONFIGURATION DENSITY: %s, SCREEN SIZE: %s, ORIENTATION: %s",
                    getDeviceInfo(), getScreenResolution(context), density,
                    screenSize, orientation);
        } catch (Exception e) {
            Timber.e(e, null);
            return "";
        }

    }

    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports pixels for the current rotation, so width and height swap between
        // portrait and landscape.
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return "{" + width + "W, " + height + "H}";
    }

    private static String getDeviceInfo() {
        return String.format("Manufacturer: %s, Device: %s", Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * There is no null check here; a null Context throws NullPointerException, unlike in
     * getScreenInfo.
     */
    public static int getScreenHeight(Context c) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenHeightInDPs(Context c) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Dividing an int by a float density gives float division, so nothing is truncated before
        // rounding: 1920 px at density 2.625 is 731.43, which rounds to 731 dp.
        return Math.round((dm.heightPixels / dm.density));
    }
}
