/*
 * Fixed string keys for the progress type, progress value and state entries in bundles.
 */
package ro.ixnenia.filedownloader.utils;

public final class Constants {

    private Constants() {}

    // Bundle keys
    public static final String BUNDLE_KEY_PROGRESS_TYPE = "bundle_key_progress_type";

    public static final String BUNDLE_KEY_PROGRESS_VALUE = "bundle_key_progress_value";

    public static final String BUNDLE_KEY_STATE = "bundle_key_state";
}
