package com.lanvonix.player.mediautils;

import android.support.v4.media.MediaBrowserCompat;

/**
 * A screen that holds a MediaBrowserCompat connected to MusicService.
 */
public interface MediaBrowserProvider {
    MediaBrowserCompat getMediaBrowser();
}
