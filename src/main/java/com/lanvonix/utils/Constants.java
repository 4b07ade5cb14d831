/*
 * Holds the app's shared keys, tags, flags and validation patterns as static constants: bundle and
 * fragment-argument keys, intent extras and actions, log tags and two phone-number regexes. Most
 * keys are BASE_PACKAGE_NAME plus a dot and their own name, built as constant expressions. Java
 * inlines static final primitives and Strings made from constant expressions into the classes that
 * read them, so a changed value only takes effect in classes recompiled against it. SAVED_MEDIA_ID
 * is the one non-final field and acts as process-wide mutable state rather than a constant.
 */
package com.lanvonix.utils;

public class Constants {

    public static final int DEFAULT_CROP_MODE = 1;

    /**
     * Every prefixed key below is built from this value, so changing it changes all of them at
     * once. EXTRA_START_FULLSCREEN is the exception: its prefix is written out in full.
     */
    public static final String BASE_PACKAGE_NAME = "com.lanvonix";
    /**
     * TIMING_TAG is built from this, so renaming it renames both log tags.
     */
    public static final String TAG = "Lanvonix";
    /**
     * Resolves to "Lanvonix.Timing".
     */
    public static final String TIMING_TAG = TAG + ".Timing";
    //view arguments for Fragments created using Bundles
    public static final String FRAGMENT_ARGUMENT_DATE = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_DATE";
    /**
     * Each argument key is the package prefix plus its own name, e.g.
     * "com.lanvonix.FRAGMENT_ARGUMENT_DATE". Keys from other code therefore cannot collide with
     * them.
     */
    public static final String FRAGMENT_ARGUMENT_LOCATION_CLASS = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_LOCATION_CLASS";
    public static final String FRAGMENT_ARGUMENT_ARTIST = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_ARTIST";
    public static final String FRAGMENT_ARGUMENT_INTRO_GENRES = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_INTRO_GENRES";
    public static final String FRAGMENT_ARGUMENT_TOP_ARTISTS = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_TOP_ARTISTS";
    public static final String FRAGMENT_ARGUMENT_TOP_ALBUMS = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_TOP_ALBUMS";
    public static final String FRAGMENT_ARGUMENT_TOP_SONGS = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_TOP_SONGS";
    public static final String FRAGMENT_ARGUMENT_OK_BUTTON_TEXT = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_OK_BUTTON_TEXT";
    public static final String FRAGMENT_ARGUMENT_NEGATIVE_ACTION = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_NEGATIVE_ACTION";
    public static final String FRAGMENT_ARGUMENT_POSITIVE_ACTION = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_POSITIVE_ACTION";
    public static final String FRAGMENT_ARGUMENT_HIDE_TITLE = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_HIDE_TITLE";
    public static final String FRAGMENT_ARGUMENT_TITLE = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_TITLE";
    public static final String FRAGMENT_ARGUMENT_MESSAGE = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_MESSAGE";
    public static final String FRAGMENT_ARGUMENT_MEDIA_ID = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_MEDIA_ID";
    public static final String FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS";
    //save ones created bu onSaveInstanceState()
    public static final String EXTRA_CURRENT_MEDIA_DESCRIPTION = BASE_PACKAGE_NAME + ".CURRENT_MEDIA_DESCRIPTION";
    /**
     * The key suffix is ".MEDIA_ID", not the field name, so search for it by value rather than by
     * field name.
     */
    public static final String EXTRA_SAVED_MEDIA_ID = BASE_PACKAGE_NAME + ".MEDIA_ID";
    /**
     * This is the only field here that holds state. It is shared by all code in the process,
     * starts empty, and any assignment is seen by every later reader. Because it is not final, it
     * is read at run time rather than inlined into callers.
     */
    public static String SAVED_MEDIA_ID = "";
    /**
     * This key has the same form as the prefixed keys, but its prefix is a literal, so it will not
     * follow a change to BASE_PACKAGE_NAME.
     */
    public static final String EXTRA_START_FULLSCREEN="com.lanvonix.EXTRA_START_FULLSCREEN";
    // intent extras for data passed from Adapters to Activities/UI
    public static final String INTENT_EXTRA_PLAYLIST = BASE_PACKAGE_NAME + ".INTENT_EXTRA_PLAYLIST";
    public static final String INTENT_EXTRA_ALBUM = BASE_PACKAGE_NAME + ".INTENT_EXTRA_ALBUM";
    public static final String INTENT_EXTRA_ALBUM_ID = BASE_PACKAGE_NAME + ".INTENT_EXTRA_ALBUM_ID";
    public static final String INTENT_EXTRA_SONG = BASE_PACKAGE_NAME + ".INTENT_EXTRA_SONG";
    public static final String INTENT_EXTRA_GENRE = BASE_PACKAGE_NAME + ".INTENT_EXTRA_GENRE";
    public static final String INTENT_EXTRA_ARTIST = BASE_PACKAGE_NAME + ".INTENT_EXTRA_ARTIST";

    // extras for media;
    public static final String BUNDLE_IS_FAVORITE = BASE_PACKAGE_NAME + ".BUNDLE_IS_FAVORITE";
    /**
     * These BUNDLE_ values differ from INTENT_EXTRA_IS_FAVORITE and INTENT_EXTRA_SONG_ID below, so
     * a value stored under one key is not found under the other.
     */
    public static final String BUNDLE_SONG_ID = BASE_PACKAGE_NAME + ".BUNDLE_SONG_ID";

    // intent filters to broadcast messages between components
    public static final String INTENT_FILTER_FCM_MESSAGE = BASE_PACKAGE_NAME + ".INTENT_FILTER_FCM_MESSAGE";

    //PLAYBACK FLOW
    public static final String PLAY_ONLY_THIS_CURRENT_SONG = "play_only_this_current_song";
    
    /**
     * Unlike the keys above, the two playback flags are plain lower-case strings without the
     * package prefix.
     */
    public static final String PLAY_THIS_SONG_AND_RESET_HISTORY = "play_this_song_and_reset_history";

    /**
     * pattern used to verify a phone number or a mobile phone number;
     */
    public static final String PHONE_NUMBER_PATTERN = "^(004|\\+4)?0\\d{9}$";
    /**
     * Both patterns are anchored and allow no spaces or dashes. For example, "+40712345678"
     * matches (optional "+4", then "07", then eight digits), "0212345678" matches only the phone
     * pattern, and "0712 345 678" matches neither. Every mobile match is also a phone match,
     * because "07" plus eight digits is "0" plus nine digits.
     */
    public static final String MOBILE_PHONE_NUMBER_PATTERN = "^(004|\\+4)?07\\d{8}$";

    public static final String API_AUTHORIZATION_KEY = "hash";


    public static final String ANDROID_PLATFORM_ID = "2";

    public static final String INTENT_GO_TO_MENU_SECTION =
            BASE_PACKAGE_NAME + ".INTENT_GO_TO_MENU_SECTION";
    public static final String INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS =
            BASE_PACKAGE_NAME + ".INTENT_EXTRA_MENU_SECTION_FRAGMENT_CLASS";

    /**
     * Logout constants
     */
    public static final String INTENT_LOGOUT_USER = BASE_PACKAGE_NAME + ".INTENT_LOGOUT_USER";
    /**
     * Each of these extras has its own key, so the two choices can be set independently on the
     * same Intent.
     */
    public static final String INTENT_EXTRA_PERFORM_SOCIAL_LOGOUT = BASE_PACKAGE_NAME + ".INTENT_EXTRA_PERFORM_SOCIAL_LOGOUT";
    public static final String INTENT_EXTRA_MAKE_LOGOUT_API_CALL = BASE_PACKAGE_NAME + ".INTENT_EXTRA_MAKE_LOGOUT_API_CALL";

    //Google PlayBilling
    public static final String BASE64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    public static final String INTENT_EXTRA_IS_FAVORITE = BASE_PACKAGE_NAME + ".INTENT_EXTRA_IS_FAVORITE";
    public static final String INTENT_EXTRA_IGNORE_SINGLE_TOP_FLAG = BASE_PACKAGE_NAME + ".INTENT_EXTRA_IGNORE_SINGLE_TOP_FLAG";
    public static final String INTENT_EXTRA_IS_ALBUM = BASE_PACKAGE_NAME + ".INTENT_EXTRA_IS_ALBUM";
    public static final String INTENT_EXTRA_IMAGE = BASE_PACKAGE_NAME + ".INTENT_EXTRA_IMAGE";
    public static final String INTENT_EXTRA_SONG_ID = BASE_PACKAGE_NAME + ".INTENT_EXTRA_SONG_ID";
    public static final String INTENT_EXTRA_ARTIST_ALBUM_COUNT = BASE_PACKAGE_NAME + ".INTENT_EXTRA_ARTIST_ALBUM_COUNT";
    public static final String INTENT_EXTRA_ARTIST_ID = BASE_PACKAGE_NAME + ".INTENT_EXTRA_ARTIST_ID";
    public static final String INTENT_EXTRA_TITLE = BASE_PACKAGE_NAME + ".INTENT_EXTRA_TITLE";
    public static final String INTENT_EXTRA_NAVPARENT = BASE_PACKAGE_NAME + ".INTENT_EXTRA_NAVPARENT";
    public static final String INTENT_EXTRA_PLAYLIST_ID = BASE_PACKAGE_NAME + ".INTENT_EXTRA_PLAYLIST_ID";
    public static final String INTENT_EXTRA_STYLE = BASE_PACKAGE_NAME + ".INTENT_EXTRA_STYLE";
    public static final String INTENT_EXTRA_ARTIST_NAME = BASE_PACKAGE_NAME + ".INTENT_EXTRA_ARTIST_NAME";
    public static final String INTENT_EXTRA_SEARCH_QUERY = BASE_PACKAGE_NAME + ".INTENT_EXTRA_SEARCH_QUERY";
    public static final String INTENT_EXTRA_GO_OFFLINE = BASE_PACKAGE_NAME + ".INTENT_EXTRA_GO_OFFLINE";

    /**
     * This differs from INTENT_EXTRA_NAVPARENT only in the prefix part of its name. A value put
     * under one key is therefore not found when reading under the other.
     */
    public static final String FRAGMENT_ARGUMENT_NAVPARENT = BASE_PACKAGE_NAME + ".FRAGMENT_ARGUMENT_NAVPARENT";
    // out states
    public static final String OUT_STATE_IS_PROGRESS_VISIBLE = BASE_PACKAGE_NAME + ".OUT_STATE_IS_PROGRESS_VISIBLE";

    //Picasso constants: dependency
    public static final boolean PICASSO_USE_OKHTTP3_DOWNLOADER = false;

}
