/*
 * Formats a duration as H:MM:SS, or as M:SS under an hour, using integer division, so leftover
 * milliseconds are dropped.
 */
package com.lanvonix.utils;

import java.util.Locale;

public final class Utils {

    public static String formatMillis(final Locale locale, final int timeInMillis) {

        // 3723500 ms becomes 3723 s, which is 1 hour, 2 minutes and 3 seconds, giving "1:02:03";
        // 65000 ms gives "1:05".
        int seconds = timeInMillis / 1000;
        final int hours = seconds / (60 * 60);

        //Get the remainder for minutes
        seconds = seconds % 3600;
        final int minutes = seconds / 60;
        //And now the seconds
        seconds = seconds % 60;

        return hours > 0
                ? String.format(locale, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(locale, "%d:%02d", minutes, seconds);
    }

    /**
     * Same breakdown starting from whole seconds: 59 gives "0:59".
     */
    public static String formatSeconds(final Locale locale, final int timeInSeconds) {

        int seconds = timeInSeconds;
        final int hours = seconds / (60 * 60);

        //Get the remainder for minutes
        seconds = seconds % 3600;
        final int minutes = seconds / 60;
        //And now the seconds
        seconds = seconds % 60;

        return hours > 0
                ? String.format(locale, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(locale, "%d:%02d", minutes, seconds);
    }
}
