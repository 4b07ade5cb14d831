package com.lanvonix.utils;

import android.util.Patterns;

import okhttp3.HttpUrl;

public final class Validator {

    private Validator() {
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True only for an absolute http or https url; relative paths and null are not valid.
     */
    public static boolean isUrlValid(String url) {
        return url != null && HttpUrl.parse(url) != null;
    }
}
