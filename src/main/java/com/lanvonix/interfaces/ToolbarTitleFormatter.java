package com.lanvonix.interfaces;

import android.text.SpannableString;

import androidx.annotation.ColorInt;

/**
 * Supplies the styled title text and its colour for a toolbar.
 */
public interface ToolbarTitleFormatter {
    /**
     * Formats specified string to be used in the toolbar.
     *
     * @param title The base text.
     * @return Formatted string.
     */
    SpannableString formatToolbarTitle(String title);

    /**
     * Gets the toolbar title color.
     *
     * @return The color.
     */
    @ColorInt
    int getFormattedToolbarTitleColor();
}
