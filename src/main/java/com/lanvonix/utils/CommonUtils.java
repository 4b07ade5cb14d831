/*
 * Static helpers for string defaults, picture URL templating, dp/px conversion, locale-independent
 * number separators and this package's install metadata. Both rounding methods use
 * prepareDecimalFormat to fix the separators and differ only in their pattern. No method keeps
 * state.
 */
package com.lanvonix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import timber.log.Timber;

public final class CommonUtils {

    private CommonUtils() {
    }


    /**
     * Returns the trimmed string when it is non-empty, otherwise defaultString. A whitespace-only
     * string counts as non-empty, so "  " yields "" rather than the default.
     */
    public static String checkString(String string, String defaultString) {
        if (!TextUtils.isEmpty(string))
            return string.trim();
        else
            return defaultString;
    }

    /**
     * Replaces the [width], [height] and [crop] placeholders of a picture URL with the given values.
     */
    public static String adjustPictureUrl(String pictureUrl, int width, int height, int crop) {
        // replace changes every occurrence, so "p?w=[width]&h=[height]&c=[crop]" with 100, 50, 1
        // becomes "p?w=100&h=50&c=1". A null pictureUrl ends in the catch and returns null.
        try {
            return pictureUrl
                    .replace("[width]", String.valueOf(width))
                    .replace("[height]", String.valueOf(height))
                    .replace("[crop]", String.valueOf(crop));
        } catch (NullPointerException e) {
            return null;
        }
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by the display density and the cast truncates, so 3dp at
        // density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float pxToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the density scale, so 30px at 480dpi is 30 / 3 = 10dp.
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Format a given number to 2 decimal places, using ',' as grouping separator and '.' as decimal separator.
     */
    public static String roundWithTwoDecimals(Context context, Double n) {
        String formattedNumber = "";

        if (context == null || n == null) {
            return formattedNumber;
        }

        try {
            DecimalFormat df = prepareDecimalFormat(context);
            // Always two fraction digits and at least one integer digit, so 1234.5 becomes
            // "1,234.50".
            df.applyPattern("###,##0.00");
            formattedNumber = df.format(n);

        } catch (IllegalArgumentException e) {
            return formattedNumber;
        }

        return formattedNumber;
    }

    /**
     * Format a given number to decimal places. Only 2 places max.
     * Uses ',' as grouping separator and '.' as decimal separator.
     */
    public static String roundWithMaxTwoDecimals(Context context, Double n) {
        String formattedNumber = "";

        if (context == null || n == null) {
            return formattedNumber;
        }

        try {
            DecimalFormat df = prepareDecimalFormat(context);
            // Zero to two fraction digits with no trailing zeros, so 1234.5 becomes "1,234.5" and
            // 1234.0 becomes "1,234".
            df.applyPattern("###,###.##");
            formattedNumber = df.format(n);

        } catch (IllegalArgumentException e) {
            return formattedNumber;
        }

        return formattedNumber;
    }

    @NonNull
    private static DecimalFormat prepareDecimalFormat(Context context) {
        // Starts from the default locale's format, then forces ',' for grouping and '.' for
        // decimals so the output separators do not follow the locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(',');
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return df;
    }

    /**
     * Check whether this is the first install or an update by looking at apps firstInstallTime & lastUpdateTime values
     */
    public static boolean isInstallFromUpdate(Context context) {
        try {
            long firstInstallTime = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0)
                    .firstInstallTime;
            long lastUpdateTime = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0)
                    .lastUpdateTime;

            Timber.d("firstInstallTime: %d", firstInstallTime);
            Timber.d("lastUpdateTime: %d", lastUpdateTime);

            // The two times are equal right after a first install and differ once the package has
            // been updated.
            return firstInstallTime != lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Get the Version Code of the current application package
     */
    public static int getApplicationVersionCode(Context context) {
        if (context == null) {
            // -1 signals a null context or a failed package lookup.
            return -1;
        }

        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

}
