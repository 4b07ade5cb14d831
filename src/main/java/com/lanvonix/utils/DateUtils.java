/*
 * Formats parts of a Date as strings with SimpleDateFormat. Each method builds a new formatter for
 * the given pattern and locale and formats the date. If anything throws, such as a null date or an
 * invalid pattern, the method logs through Timber and returns null. Because a formatter is created
 * per call, no SimpleDateFormat instance is shared between threads.
 */
package com.lanvonix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Utility class for extracting and formatting date elements in different styles!!
 */
public final class DateUtils {

    // everything here is static - so only one instance of this
    private DateUtils() {
    }

    /**
     * This and the next two methods have identical bodies, so the result depends only on
     * formatPattern; for example, "MMMM" with Locale.US gives "January".
     */
    public static String getFormattedMonth(Date date, String formatPattern, Locale locale) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, locale);
            return sdf.format(date);
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    public static String getDayOfMonth(Date date, String formatPattern, Locale locale) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, locale);
            return sdf.format(date);
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    public static String getDayOfWeek(Date date, String formatPattern, Locale locale) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, locale);
            return sdf.format(date);
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    public static String getHour(Date date, Locale locale) {
        try {
            // "h" is the 1 to 12 clock hour without padding, so 13:05 gives "1" and 00:05 gives
            // "12".
            SimpleDateFormat sdf = new SimpleDateFormat("h", locale);
            return sdf.format(date);
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    public static String getMinute(Date date, Locale locale) {
        try {
            // "mm" always pads to two digits, so 9:05 gives "05".
            SimpleDateFormat sdf = new SimpleDateFormat("mm", locale);
            return sdf.format(date);
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    public static String getAmPmMarker(Date date, Locale locale) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("a", locale);
            // toUpperCase() without an argument uses the device's default locale, not the locale
            // passed in; it turns, for example, "pm" into "PM".
            return sdf.format(date).toUpperCase(); // Force upper case
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }
}
