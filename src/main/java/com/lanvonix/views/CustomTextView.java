package com.lanvonix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvonix.utils.FontUtils;

/**
 * TextView drawn in Roboto, keeping the bold/italic style set on it.
 */
public class CustomTextView extends AppCompatTextView {

    private static final String[] FONTS_BY_STYLE = {
            FontUtils.ROBOTO_REGULAR, FontUtils.ROBOTO_BOLD, FontUtils.ROBOTO_ITALIC, FontUtils.ROBOTO_BOLD_ITALIC};

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Typeface styles are NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(FontUtils.getFont(context, FONTS_BY_STYLE[style]));
    }
}
