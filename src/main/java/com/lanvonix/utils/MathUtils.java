package com.lanvonix.utils;

import java.math.BigDecimal;

/**
 * Math related utilities.
 */
public final class MathUtils {

    /** Private constructor prevents instantiation */
    private MathUtils() {
    }

    /**
     * Truncates a double to an int.
     *
     * @param d {@link Double}.
     * @return {@link Integer}.
     */
    public static int truncateDoubleToInt(double d) {
        // new BigDecimal(double) uses the exact binary value, and NaN or infinity throws
        // NumberFormatException. ROUND_DOWN truncates toward zero, so -2.7 gives -2. intValue
        // keeps only the low 32 bits when the value is outside the int range.
        return new BigDecimal(d).setScale(0, BigDecimal.ROUND_DOWN).intValue();
    }

    /**
     * Truncates a double to a double with specific number of decimal places.
     *
     * @param d Initial double.
     * @return Truncated double.
     */
    public static double truncateDoubleToDouble(double d, int decimalPlaces) {
        // Because the binary value of 0.29 lies just below 0.29, truncating it to two places gives
        // 0.28.
        return new BigDecimal(d).setScale(decimalPlaces, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * Round using banker's rounding.
     *
     * @param d double to round.
     * @return Rounded int.
     */
    public static int roundDoubleToInt(double d) {
        // Ties go to the even neighbour: 2.5 gives 2, and 3.5 gives 4.
        return new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
    }

    /**
     * Round using banker's rounding.
     *
     * @param d             double to round.
     * @param decimalPlaces number of decimal places.
     */
    public static double roundDoubleToDouble(double d, int decimalPlaces) {
        // 2.675 gives 2.67 at two places, because its exact binary value is just below 2.675.
        return new BigDecimal(d).setScale(decimalPlaces, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    /**
     * Round using ceiling.
     *
     * @param d double to round.
     * @return Rounded int.
     */
    public static int ceilDoubleToInt(double d) {
        // Rounds toward positive infinity: 2.1 gives 3, and -2.7 gives -2.
        return new BigDecimal(d).setScale(0, BigDecimal.ROUND_CEILING).intValue();
    }

    /**
     * Round using ceiling.
     *
     * @param d             double to round.
     * @param decimalPlaces number of decimal places.
     */
    public static double ceilDoubleToDouble(double d, int decimalPlaces) {
        return new BigDecimal(d).setScale(decimalPlaces, BigDecimal.ROUND_CEILING).doubleValue();
    }
}
