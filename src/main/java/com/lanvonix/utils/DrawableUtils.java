/*
 * Tints a Drawable with a solid color in SRC_ATOP mode, which keeps the drawable's alpha and
 * replaces its color. One method returns the same drawable; the other returns a mutated copy made
 * from its constant state.
 */
package com.lanvonix.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    // everything here is static - so only one instance of this
    private DrawableUtils() {
    }

    public static Drawable setDrawableColorPorterDuffModeATOP(Drawable drawable, int colorFilter) {
        drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static Drawable setDrawableColorPorterDuffModeATOPClone(Drawable drawable, int colorFilter) {
        drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        // The input drawable is tinted as well, because the filter is set before the copy is made.
        return drawable.getConstantState().newDrawable().mutate();
    }
}
