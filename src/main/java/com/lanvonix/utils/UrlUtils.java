/*
 * Returns the URL string cut at its first '?', or the whole string when there is no query.
 */
package com.lanvonix.utils;

import okhttp3.HttpUrl;

public final class UrlUtils {

    private UrlUtils() {
    }

    public static String removeQueryString(final HttpUrl url) {
        if (url.query() == null) {
            return url.toString();
        }
        return url.toString().substring(0, url.toString().indexOf('?'));
    }
}
