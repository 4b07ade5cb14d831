/*
 * Maps a country to a time zone, and formats or parses dates. Romania gets a fixed GMT+02:00 or
 * GMT+03:00 zone, picked at call time by inDST, which compares the instant with the last Sundays
 * of March and October from getLastSundayOfMonth. Every other country gets GMT.
 */
package com.lanvonix.utils;

import android.content.Context;

import com.lanvonix.db.models.CountryModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    
    public static final boolean CHECK_TIME_ZONE = true;
    
    public enum ApplicationTimeZone {
        GMT(0, false),
        BUCHAREST(1, true);
        
        private int id;
        private boolean useDST;
        
        ApplicationTimeZone(final int id, final boolean useDST) {
            this.id = id;
            this.useDST = useDST;
        }
        
        public int getId() {
            return id;
        }
        
        public boolean useDST() {
            return useDST;
        }
    }
    
    public static TimeZone getTimeZoneByCountry(final CountryModel.Country country) {
        switch (country) {
            case ROMANIA:
                return getTimeZone(ApplicationTimeZone.BUCHAREST);
            default:
                return getTimeZone(ApplicationTimeZone.GMT);
        }
    }
    
    /**
     * month is zero-based; month + 1 and day 1 give the first of the next month, and a lenient
     * Calendar rolls month 12 into January. Stepping back DAY_OF_WEEK - 1 days reaches the Sunday
     * on or before that day: April 1 2024 is a Monday, so the result is March 31.
     */
    public static long getLastSundayOfMonth(final int month, final int year, final int h, final int m, final int s) {
        Calendar c = Calendar.getInstance();
        c.set(year, month + 1, 1, h, m, s);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - 1));
        // When the next month starts on a Sunday, the step back was zero, so a week is subtracted:
        // for August 2024, September 1 gives August 25.
        if (c.get(Calendar.MONTH) > month && c.get(Calendar.DAY_OF_MONTH) == 1) {
            c.add(Calendar.DAY_OF_MONTH, -7);
        }
        return c.getTimeInMillis();
    }
    
    public static long getLastSaturdayOfMonth(final int month, final int year, final int hourOfDay, final int minute,
            final int second) {
        Calendar c = Calendar.getInstance();
        c.set(year, month + 1, 1, hourOfDay, minute, second);
        // DAY_OF_WEEK is 7 for Saturday and 1 for Sunday, so the value % 7 is the number of days
        // back to the Saturday on or before the first.
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) % 7));
        if (c.get(Calendar.MONTH) > month && c.get(Calendar.DAY_OF_MONTH) == 1) {
            c.add(Calendar.DAY_OF_MONTH, -7);
        }
        return c.getTimeInMillis();
    }
    
    public static boolean inDST(final long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        
        long sundayMarch = getLastSundayOfMonth(Calendar.MARCH, c.get(Calendar.YEAR), 3, 0, 0);
        long sundayOctober = getLastSundayOfMonth(Calendar.OCTOBER, c.get(Calendar.YEAR), 3, 0, 0);
        // Both bounds are 03:00:00 in the device's default zone in the timestamp's year; the
        // strict comparisons count the exact boundary instants as outside.
        return timestamp > sundayMarch && timestamp < sundayOctober;
    }
    
    public static TimeZone getGMTTimeZone() {
        return TimeZone.getTimeZone("GMT");
    }
    
    public static TimeZone getBucharestTimeZone(final boolean checkTimeZone) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Yields "GMT+03:00" during DST, otherwise "GMT+02:00" (always that when checkTimeZone is
        // false); the fixed offset reflects only the moment of this call.
        return TimeZone.getTimeZone(String.format("GMT+0%1$s:00", checkTimeZone && inDST(c.getTimeInMillis())
                                                                  ? "3" : "2"));
    }
    
    public static TimeZone getTimeZone(final ApplicationTimeZone timeZone) {
        switch (timeZone) {
            case GMT:
                return getGMTTimeZone();
            case BUCHAREST:
                // CHECK_TIME_ZONE is true, so the DST check runs.
                return getBucharestTimeZone(CHECK_TIME_ZONE);
            default:
                return getGMTTimeZone();
        }
    }
    
    /**
     * Formats a timestamp (milliseconds from Jan 1st 1970) into a readable string
     *
     * @param ts            timestamp
     * @param format        format of the output string
     */
    public static String formatTS(final Context context, final long ts, final String format,
            final Locale locale, final boolean updateTimeZone, final String defaultString) {
        // The pattern is parsed before the try, so an invalid format reaches the caller; output
        // uses the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
        try {
            Calendar calendar = Calendar.getInstance(locale);
            calendar.setTimeInMillis(ts);
            return simpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return defaultString;
        }
    }
    
    public static Date getDate(final Context context, final String dateString, final String format,
            final Locale locale, final boolean updateTimeZone, final Date defaultDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
        try {
            // Lenient parsing in the default time zone; a ParseException returns defaultDate.
            return simpleDateFormat.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultDate;
        }
    }
    
    public static Long getTS(final Context context, final String dateString, final String format,
            final Locale locale, final boolean updateTimeZone, final Long defaultTS) {
        try {
            // The null fallback makes a failed parse throw on getTime(), which is caught so that
            // defaultTS is returned.
            return getDate(context, dateString, format, locale, updateTimeZone, null).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return defaultTS;
        }
    }
    
}
