/*
 * Linear membership checks over int, String and Task.State arrays; each returns true on the first
 * match and false for an empty array.
 */
package ro.ixnenia.filedownloader.utils;

import ro.ixnenia.filedownloader.Task;

public final class ArrayUtils {

    private ArrayUtils() {}

    public static boolean inArray(int needle, int[] haystack) {

        for (int item : haystack) {

            if (needle == item) {

                return true;
            }
        }

        return false;
    }

    /**
     * Matching ignores case, so "MP3" matches "mp3"; null entries never match, and a null needle
     * throws.
     */
    public static boolean inArray(String needle, String[] haystack) {

        for (String item : haystack) {

            if (needle.equalsIgnoreCase(item)) {

                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the String overload, a null needle returns false instead of throwing.
     */
    public static boolean inArray(Task.State needle, Task.State[] haystack) {

        if (null == needle) {

            return false;
        }

        for (Task.State item : haystack) {

            if (needle.equals(item)) {

                return true;
            }
        }

        return false;
    }
}
