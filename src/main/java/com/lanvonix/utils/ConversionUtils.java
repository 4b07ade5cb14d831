package com.lanvonix.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formatting helpers that return "" when context or number is null, or when formatting throws
 * IllegalArgumentException.
 */
public final class ConversionUtils {

    // everything here is static - so only one instance of this
    private ConversionUtils() {
    }

    /**
     * Separators follow the saved application language, not the device locale. Rounding is
     * DecimalFormat's default half-even, so 2.5 becomes "2" and 3.5 becomes "4".
     */
    private static DecimalFormat prepareDecimalFormat(Context context) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        switch (LanguageUtils.getSavedApplicationLanguage(context)) {
            case ROMANIAN:
                // ROMANIAN uses dot as grouping separator and comma as decimal separator
                dfs.setGroupingSeparator('.');
                dfs.setDecimalSeparator(',');
                break;
            default:
                dfs.setGroupingSeparator(',');
                dfs.setDecimalSeparator('.');
                break;
        }
        df.setDecimalFormatSymbols(dfs);

        return df;
    }

    public static String roundWithoutDecimals(Context context, Double number) {
        String fallback = ""; // string to return if parse operation fails or parameters missing
        if (context != null && number != null) {
            try {
                DecimalFormat df = prepareDecimalFormat(context);
                // 1234567.6 gives "1,234,568", or "1.234.568" for ROMANIAN.
                df.applyPattern("###,###");
                return df.format(number);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static String roundWithOneDecimal(Context context, Double number) {
        String fallback = ""; // string to return if parse operation fails or parameters missing
        if (context != null && number != null) {
            try {
                DecimalFormat df = prepareDecimalFormat(context);
                // 1234.56 gives "1,234.6", and 0.04 gives "0.0".
                df.applyPattern("###,##0.0");
                return df.format(number);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static String roundWithTwoDecimals(Context context, Double number) {
        String fallback = ""; // string to return if parse operation fails or parameters missing
        if (context != null && number != null) {
            try {
                DecimalFormat df = prepareDecimalFormat(context);
                // Always shows two decimals, so 0.5 gives "0.50".
                df.applyPattern("###,##0.00");
                return df.format(number);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static String roundWithMaxTwoDecimals(Context context, Double number) {
        String fallback = ""; // string to return if parse operation fails or parameters missing
        if (context != null && number != null) {
            try {
                DecimalFormat df = prepareDecimalFormat(context);
                // Drops trailing zeros and the leading zero: 3.10 gives "3.1" and 0.456 gives
                // ".46".
                df.applyPattern("###,###.##");
                return df.format(number);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }
        return fallback;
    }
}
