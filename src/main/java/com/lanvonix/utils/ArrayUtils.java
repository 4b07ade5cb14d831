/*
 * Static helpers for membership tests on int, String and Class arrays, and for packing a String
 * array into one Base64 string and back. arrayToBase64 and base64ToArray work as a pair because
 * they share the five-pipe separator and UTF-8.
 */
package com.lanvonix.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import timber.log.Timber;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean inArray(int needle, int[] haystack) {
        if (haystack == null) {
            return false;
        }

        for (int x : haystack) {
            if (needle == x) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches ignoring case, so "Abc" is found in {"abc"}. A null needle or haystack gives false.
     */
    public static boolean inArray(String needle, String[] haystack) {
        if (needle == null || haystack == null) {
            return false;
        }

        for (String haystackItem : haystack) {
            if (needle.equalsIgnoreCase(haystackItem)) {
                return true;
            }
        }

        return false;
    }

    public static boolean inArray(Class<?> needle, Class<?>[] haystack) {
        for (Class<?> x : haystack) {
            if (x.equals(needle))
                return true;
        }
        return false;
    }

    public static String arrayToBase64(String[] array) {
        String separator = "|||||";
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String option : array) {
            // The separator goes only between elements, and null or empty items become empty
            // strings, so {"a", null, "b"} becomes "a||||||||||b".
            builder.append(index++ > 0 ? separator : "");
            builder.append(!TextUtils.isEmpty(option) ? option : "");
        }
        try {
            // Base64.DEFAULT wraps long output with newlines, and decoding with the same flag
            // accepts them.
            return Base64.encodeToString(builder.toString().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
            return null;
        }
    }

    public static String[] base64ToArray(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try {
            String string = new String(data, "UTF-8");
            if (TextUtils.isEmpty(string))
                return null;
            // An empty decoded string returns null above. Here, String.split drops trailing empty
            // strings, so "a|||||" decodes to {"a"}.
            return string.split("\\|\\|\\|\\|\\|");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
            return null;
        }
    }
}
