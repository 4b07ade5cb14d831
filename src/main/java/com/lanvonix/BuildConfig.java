package com.lanvonix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.lanvonix";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "live";
    public static final int VERSION_CODE = 10300;
    public static final String VERSION_NAME = "1.0.3.0";
    public static final String API_URL = System.getProperty("lanvonix.api_url", "https://music.example/api/");
    public static final boolean GO_TO_GOOGLE_FORM_FOR_APP_REVIEWS = Boolean.parseBoolean("false");
    public static final String ABOUT_URL = "https://music.example/about";
    public static final String FORGOTTEN_PASSWORD_URL = "https://music.example/recover";
    public static final String TERMS_URL = "https://music.example/terms";
    public static final boolean REPORT_CRASHES = Boolean.parseBoolean("true");
    public static final String BUILD_TIME = "2021-03-18T16:24Z";
    public static final String GIT_SHA = "";
}
