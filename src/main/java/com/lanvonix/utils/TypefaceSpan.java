/*
 * Sets one typeface, fetched once in the constructor, on the paint both when text is measured and
 * when it is drawn, so layout widths match the rendered font.
 */
package com.lanvonix.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Applies a typeface loaded from assets through {@link FontUtils#getFont(Context, String)}.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontName) {
        typeface = FontUtils.getFont(context, fontName);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
    }
}
