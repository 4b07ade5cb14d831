/*
 * Builds the queue options bundle used for playback. Extras passed in by the caller are returned
 * as they are. Otherwise, when a context exists and VersionUtils.isSdk21() holds, a new bundle is
 * filled from the saved shuffle, repeat and song-id preferences.
 */
package com.lanvonix.player.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanvonix.utils.SharedPrefsUtils;
import com.lanvonix.utils.VersionUtils;

public class MediaUtils {

    public static Bundle getBundleWithVersionCheck (Context context, Bundle extras) {
        Bundle queueOptions = null;

        // Extras always win over preferences. With null extras and a null context, or with a false
        // version check, the result is null; missing preferences fall back to false, -1 and -1.
        if (extras != null) {
            queueOptions = extras;
        } else if (context != null) {
            if (VersionUtils.isSdk21()) {
                queueOptions = new Bundle();
                queueOptions.putBoolean("shuffle",
                        SharedPrefsUtils.getBooleanWithKey(context, "shuffle") != null ?
                                SharedPrefsUtils.getBooleanWithKey(context, "shuffle") : false);
                queueOptions.putInt("repeat",
                        SharedPrefsUtils.getIntWithKey(context, "repeat") != null ?
                                SharedPrefsUtils.getIntWithKey(context, "repeat") : -1);
                queueOptions.putInt("com.lanvonix.BUNDLE_SONG_ID",
                        SharedPrefsUtils.getIntWithKey(context, "com.lanvonix.BUNDLE_SONG_ID") != null ?
                                SharedPrefsUtils.getIntWithKey(context, "com.lanvonix.BUNDLE_SONG_ID") : -1);
            }
        }

        return queueOptions;
    }
}
