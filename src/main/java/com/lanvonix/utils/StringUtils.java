/*
 * Static string helpers for quote trimming, share text, capitalizing, stripping diacritics and
 * dots, and finding each position of a literal substring. The diacritic-aware finders run
 * stripDiacritics on both arguments, then delegate to the plain or case-insensitive finder, and
 * those finders collect overlapping match starts.
 */
package com.lanvonix.utils;

import android.os.Build;
import android.text.TextUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Trims whitespace, then removes at most one double quote from each end, so '  "abc"  '
     * becomes 'abc'; a blank input throws at charAt(0), because nothing is left after trimming.
     */
    public static String trimDoubleQuotes(String string) {
        String result = string.trim();
        result = result.charAt(0) == '"' ? result.substring(1) : result;
        result = (result.length() > 0 && result.charAt(result.length() - 1) == '"') ? result
                                                                 .substring(0, result.length() - 1) : result;
        return result;
    }

    /**
     * Share text and URL joined by a newline, either part dropped when empty (as in
     * SongModel.getShareData).
     */
    public static String shareData(String shareText, String shareUrl) {
        StringBuilder data = new StringBuilder();
        if (!TextUtils.isEmpty(shareText)) {
            data.append(shareText);
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            data.append(data.length() > 0 ? "\n" : "").append(shareUrl);
        }
        return data.toString();
    }

    /**
     * Null or empty input returns null, not the input; only the first char is uppercased, in the
     * default locale, and the rest is kept as is.
     */
    public static String capitalize(final String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        return word.substring(0, 1).toUpperCase() + word.substring(1);
    }

    public static String stripDiacritics(final String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        // Below Gingerbread only this fixed list of letters with cedilla, comma below, circumflex
        // or breve is replaced; other accented characters pass through unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return string.replaceAll("ţ", "t").replaceAll("Ţ", "T").replaceAll("ş", "s")
                          .replaceAll("Ş", "S").replaceAll("ț", "t").replaceAll("Ț", "T")
                          .replaceAll("ș", "s").replaceAll("Ș", "S").replaceAll("î", "i")
                          .replaceAll("Î", "I").replaceAll("â", "a").replaceAll("Â", "A")
                          .replaceAll("ă", "a").replaceAll("Ă", "A");
        }

        // NFD splits "é" into "e" plus a combining mark, and the regex drops such marks; the
        // result can change length, which the search overloads check.
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                         .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String removeDots(final String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        return string.replaceAll("\\.", "");
    }

    /**
     * Splitting on each single whitespace char keeps empty tokens for runs of spaces, so "hello
     * WORLD\t" becomes "Hello  World": tabs turn into spaces and trailing whitespace is lost.
     */
    public static String capitalizeEachWord(final String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        String[] words = string.split("\\s");
        for (int i = 0; i < words.length; i++) {
            words[i] = words[i].isEmpty() ? words[i] : capitalize(words[i].toLowerCase());
        }
        return TextUtils.join(" ", words);
    }

    /**
     * Null or empty arguments return null, and no match returns an empty list; LITERAL makes regex
     * symbols in src plain text.
     */
    public static List<Integer> findMatchesIndexes(final String src, final String text) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(text)) {
            return null;
        }
        final Pattern pattern = Pattern.compile(src, Pattern.LITERAL);
        final List<Integer> indexList = new ArrayList<>();
        final Matcher matcher = pattern.matcher(text);
        int i = 0;
        while (matcher.find(i)) {
            indexList.add(matcher.start());
            // Restarting one past the last start allows overlapping matches: "aa" in "aaa" yields
            // [0, 1].
            i = matcher.start() + 1;
        }
        return indexList;
    }

    /**
     * Both strings are lowercased with Locale.US, so the indexes are positions in the lowercased
     * copy of text.
     */
    public static List<Integer> findMatchesIndexesIgnoreCase(final String src, final String text) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(text)) {
            return null;
        }
        final Pattern pattern = Pattern
                .compile(src.toLowerCase(Locale.US), Pattern.LITERAL);
        final List<Integer> indexList = new ArrayList<>();
        final Matcher matcher = pattern.matcher(text.toLowerCase(Locale.US));
        int i = 0;
        while (matcher.find(i)) {
            indexList.add(matcher.start());
            i = matcher.start() + 1;
        }
        return indexList;
    }

    public static List<Integer> findMatchesIndexes(final String src, final String text, final
    boolean removeDiacritics) {
        if (!removeDiacritics) {
            return findMatchesIndexes(src, text);
        }

        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(text)) {
            return null;
        }

        String transformedSrc = stripDiacritics(src);
        String transformedText = stripDiacritics(text);

        // Stripped strings are searched only when neither changed length, so indexes still line up
        // with the original text: "cafe" in "café" gives [0].
        if (transformedSrc.length() != src.length() || transformedText.length() != text
                .length()) {
            return findMatchesIndexes(src, text);
        } else {
            return findMatchesIndexes(transformedSrc, transformedText);
        }
    }

    public static List<Integer> findMatchesIndexesIgnoreCase(final String src, final String text,
            final boolean removeDiacritics) {
        if (!removeDiacritics) {
            return findMatchesIndexesIgnoreCase(src, text);
        }

        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(text)) {
            return null;
        }

        String transformedSrc = stripDiacritics(src);
        String transformedText = stripDiacritics(text);

        if (transformedSrc.length() != src.length() || transformedText.length() != text
                .length()) {
            return findMatchesIndexesIgnoreCase(src, text);
        } else {
            return findMatchesIndexesIgnoreCase(transformedSrc, transformedText);
        }
    }
}
