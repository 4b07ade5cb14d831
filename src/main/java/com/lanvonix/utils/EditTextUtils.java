package com.lanvonix.utils;

import android.widget.EditText;

public final class EditTextUtils {

    // everything here is static - so only one instance of this
    private EditTextUtils() {
    }

    /**
     * A null EditText gives null. Otherwise the text is trimmed, so "  a  " gives "a" and
     * whitespace alone gives "".
     */
    public static String getStringFromEditText(EditText editText) {
        try {
            return editText.getText().toString().trim();
        } catch (NullPointerException e) {
            return null;
        }
    }
}
