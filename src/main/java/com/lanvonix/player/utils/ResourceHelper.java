package com.lanvonix.player.utils;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

public class ResourceHelper {

    /**
     * The color the context's theme gives the attribute, or the color resource defaultColorRes
     * when the theme does not set it.
     */
    public static int getThemeColor(Context context, int attribute, int defaultColorRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        int color = typedArray.hasValue(0) ? typedArray.getColor(0, 0) : ContextCompat.getColor(context, defaultColorRes);
        typedArray.recycle();
        return color;
    }
}
