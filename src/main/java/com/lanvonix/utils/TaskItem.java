/*
 * Download task item that adds a media item and a final progress value to the id and URL handed to
 * AbstractTaskItem; both extra fields can be replaced freely.
 */
package com.lanvonix.utils;

import android.support.v4.media.MediaBrowserCompat;

import java.net.URL;

import ro.ixnenia.filedownloader.AbstractTaskItem;

public class TaskItem extends AbstractTaskItem {

    private MediaBrowserCompat.MediaItem mediaItem;
    /**
     * Stays 0 until setFinalProgress is called.
     */
    private int finalProgress;

    public TaskItem(String id, URL url, MediaBrowserCompat.MediaItem mediaItem) {
        super(id, url);
        this.mediaItem = mediaItem;
    }

    public MediaBrowserCompat.MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaBrowserCompat.MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public int getFinalProgress() {
        return finalProgress;
    }

    public void setFinalProgress(int finalProgress) {
        this.finalProgress = finalProgress;
    }
}
