package com.lanvonix.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Loads Roboto typefaces from assets, caches them, and builds styled SpannableStrings. Names are
 * paths relative to "fonts/", so ROBOTO_BOLD loads "fonts/Roboto/Roboto-Bold.ttf".
 */
public abstract class FontUtils {

    /**
     * Keyed by font path. SoftReference lets the garbage collector reclaim a typeface under memory
     * pressure, and getFont then reloads it. Hashtable synchronizes each call, but two concurrent
     * misses may each load the asset; the last put wins.
     */
    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<>();

    /**
     * Roboto Black font
     */
    public static final String ROBOTO_BLACK = "Roboto/Roboto-Black.ttf";
    /**
     * Roboto BlackItalic font
     */
    public static final String ROBOTO_BLACK_ITALIC = "Roboto/Roboto-BlackItalic.ttf";
    /**
     * Roboto Bold
     */
    public static final String ROBOTO_BOLD = "Roboto/Roboto-Bold.ttf";
    /**
     * Roboto BoldItalic
     */
    public static final String ROBOTO_BOLD_ITALIC = "Roboto/Roboto-BoldItalic.ttf";
    /**
     * Roboto Italic
     */
    public static final String ROBOTO_ITALIC = "Roboto/Roboto-Italic.ttf";
    /**
     * Roboto Light
     */
    public static final String ROBOTO_LIGHT = "Roboto/Roboto-Light.ttf";
    /**
     * Roboto LightItalic
     */
    public static final String ROBOTO_LIGHT_ITALIC = "Roboto/Roboto-LightItalic.ttf";
    /**
     * Roboto Medium
     */
    public static final String ROBOTO_MEDIUM = "Roboto/Roboto-Medium.ttf";
    /**
     * Roboto MediumItalic
     */
    public static final String ROBOTO_MEDIUM_ITALIC = "Roboto/Roboto-MediumItalic.ttf";
    /**
     * Roboto Regular
     */
    public static final String ROBOTO_REGULAR = "Roboto/Roboto-Regular.ttf";
    /**
     * Roboto Thin
     */
    public static final String ROBOTO_THIN = "Roboto/Roboto-Thin.ttf";
    /**
     * Roboto ThinItalic
     */
    public static final String ROBOTO_THIN_ITALIC = "Roboto/Roboto-ThinItalic.ttf";

    /**
     * Keys into fontMap, used by setFontType. The values 1 to 12 must stay unique and match the
     * entries in the static block below.
     */
    public static final int INDX_ROBOTO_BLACK        = 1;
    public static final int INDX_ROBOTO_BLACK_ITALIC  = 2;
    public static final int INDX_ROBOTO_BOLD          = 3;
    public static final int INDX_ROBOTO_BOLD_ITALIC   = 4;
    public static final int INDX_ROBOTO_ITALIC        = 5;
    public static final int INDX_ROBOTO_LIGHT         = 6;
    public static final int INDX_ROBOTO_LIGHT_ITALIC  = 7;
    public static final int INDX_ROBOTO_MEDIUM        = 8;
    public static final int INDX_ROBOTO_MEDIUM_ITALIC = 9;
    public static final int INDX_ROBOTO_REGULAR       = 10;
    public static final int INDX_ROBOTO_THIN          = 11;
    public static final int INDX_ROBOTO_THIN_ITALIC   = 12;

    private static final SparseArray<String> fontMap = new SparseArray<>();

    static {
        fontMap.put(INDX_ROBOTO_BLACK, ROBOTO_BLACK);
        fontMap.put(INDX_ROBOTO_BLACK_ITALIC, ROBOTO_BLACK_ITALIC);
        fontMap.put(INDX_ROBOTO_BOLD, ROBOTO_BOLD);
        fontMap.put(INDX_ROBOTO_BOLD_ITALIC, ROBOTO_BOLD_ITALIC);
        fontMap.put(INDX_ROBOTO_ITALIC, ROBOTO_ITALIC);
        fontMap.put(INDX_ROBOTO_LIGHT, ROBOTO_LIGHT);
        fontMap.put(INDX_ROBOTO_LIGHT_ITALIC, ROBOTO_LIGHT_ITALIC);
        fontMap.put(INDX_ROBOTO_MEDIUM, ROBOTO_MEDIUM);
        fontMap.put(INDX_ROBOTO_MEDIUM_ITALIC, ROBOTO_MEDIUM_ITALIC);
        fontMap.put(INDX_ROBOTO_REGULAR, ROBOTO_REGULAR);
        fontMap.put(INDX_ROBOTO_THIN, ROBOTO_THIN);
        fontMap.put(INDX_ROBOTO_THIN_ITALIC, ROBOTO_THIN_ITALIC);
    }

    /**
     * Returns the shared map itself, so a caller's changes affect every later setFontType call.
     */
    public static SparseArray<String> getFontMap() {
        return fontMap;
    }

    /**
     * @param context : Application context
     * @param name    : one of {ROBOTO_BLACK, ROBOTO_BLACK_ITALIC, ROBOTO_BOLD, ROBOTO_BOLD_ITALIC, ROBOTO_ITALIC,
     *                ROBOTO_LIGHT, ROBOTO_LIGHT_ITALIC, ROBOTO_MEDIUM, ROBOTO_MEDIUM_ITALIC, ROBOTO_REGULAR, ROBOTO_THIN, ROBOTO_THIN_ITALIC}
     * @return the correspondent font
     */
    public static Typeface getFont(Context context, String name) {
        // A null name throws NullPointerException from Hashtable.get. A cleared reference falls
        // through and the asset is loaded again.
        if (fontCache.get(name) != null) {
            SoftReference<Typeface> ref = fontCache.get(name);
            Typeface cached = ref.get();
            if (cached != null) {
                return cached;
            }
        }
        // createFromAsset throws a RuntimeException when the file is not found under assets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
        fontCache.put(name, new SoftReference<>(typeface));
        return typeface;
    }

    /**
     * @param context  : Application context
     * @param srcText  : Full title
     * @param fontName : Name of font to style with for whole string
     * @return : SpannableString - Stylizd text
     */
    public static SpannableString styleStringWithFont(Context context, String srcText, String fontName) {
        SpannableString spannableString = new SpannableString(srcText);
        // The span covers the whole text, from 0 to srcText.length().
        spannableString.setSpan(new TypefaceSpan(context, fontName), 0, srcText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * @param context   : Application context
     * @param srcText   : Full title
     * @param fontSpans : <[start, end], font> list (start inclusive, end exclusive)
     * @return : SpannableString - Stylized title
     */
    public static SpannableString styleStringWithFonts(Context context, String srcText, ArrayList<Map.Entry<Integer[], String>> fontSpans) {
        // Each key must hold at least two elements, start then end, with 0 <= start <= end <=
        // srcText.length(), or setSpan throws IndexOutOfBoundsException. For example, "Hello
        // world" with [0, 5] and ROBOTO_BOLD styles only "Hello". A null list returns the text
        // unstyled.
        SpannableString spannableString = new SpannableString(srcText);

        // Apply fonts
        if (fontSpans != null) {
            for (Map.Entry<Integer[], String> span : fontSpans) {
                spannableString.setSpan(new TypefaceSpan(context, span.getValue()), span.getKey()[0], span.getKey()[1],
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * @param context          : Application context
     * @param srcText          : Full title
     * @param fontSpans        : <[start, end], font> list (start inclusive, end exclusive)
     * @param foreColorsSpans  : <[start, end], color> list (start inclusive, end exclusive)
     * @return : SpannableString - Stylized title
     */
    public static SpannableString styleStringWithFontsAndForegroundColors(Context context, String srcText, List<? extends Map.Entry> fontSpans,
                                                                          List<? extends Map.Entry> foreColorsSpans) {
        // Same span rules as styleStringWithFonts. A null list of either kind is skipped.
        SpannableString spannableString = new SpannableString(srcText);

        // Apply fonts
        if (fontSpans != null) {
            for (Map.Entry<Integer[], String> span : fontSpans) {
                spannableString.setSpan(new TypefaceSpan(context, span.getValue()), span.getKey()[0], span.getKey()[1],
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Apply colors
        if (foreColorsSpans != null) {
            for (Map.Entry<Integer[], Integer> span : foreColorsSpans) {
                // The value is a packed ARGB color, such as 0xFFFF0000 for opaque red. A null
                // value fails when it is unboxed.
                spannableString.setSpan(new ForegroundColorSpan(span.getValue()), span.getKey()[0], span.getKey()[1],
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * Sets the font type to the given TextView
     *
     * @param context  : Application context
     * @param textView : {@link TextView}
     * @param fontType : one of {INDX_ROBOTO_BLACK, INDX_ROBOTO_BLACK_ITALIC, INDX_ROBOTO_BOLD,
     *                 INDX_ROBOTO_BOLD_ITALIC, INDX_ROBOTO_ITALIC, INDX_ROBOTO_LIGHT,
     *                 INDX_ROBOTO_LIGHT_ITALIC, INDX_ROBOTO_MEDIUM, INDX_ROBOTO_MEDIUM_ITALIC,
     *                 INDX_ROBOTO_REGULAR, INDX_ROBOTO_THIN, INDX_ROBOTO_THIN_ITALIC}
     */
    public static void setFontType(Context context, TextView textView, int fontType) {

        // A missing context or view makes this a no-op.
        if (context == null || textView == null)
            return;

        // fontType must be one of the INDX_ constants. Any other value gives a null name, which
        // getFont rejects with NullPointerException.
        textView.setTypeface(getFont(context, getFontMap().get(fontType)));
    }
}
