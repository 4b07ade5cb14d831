/*
 * Download task for one song, identified by the song id as a string and fetched from the song URL.
 * When a user is logged in, the trimmed user hash is set as the intermediate file path. Equality
 * and hash code extend the base item's with the song.
 */
package com.lanvonix.helpers.filedownloader;

import android.content.Context;

import com.lanvonix.db.models.SongModel;
import com.lanvonix.helpers.UserHelper;

import java.net.MalformedURLException;
import java.net.URL;

import ro.ixnenia.filedownloader.AbstractTaskItem;

public class FileDownloaderTaskItem extends AbstractTaskItem {
    private SongModel song;

    /**
     * Throws MalformedURLException when the song URL cannot be parsed, so no item is created.
     */
    private FileDownloaderTaskItem(SongModel song) throws MalformedURLException {
        super(String.valueOf(song.getId()), new URL(song.getUrl()));
        this.song = song;
    }

    public FileDownloaderTaskItem(Context context, SongModel song) throws MalformedURLException {
        this(song);
        if (UserHelper.getInstance(context).userIsLogged()) {
            setIntermediateFilePath(UserHelper.getInstance(context).getLoggedUser().getHash().trim());
        }
    }

    public SongModel getSong() {
        return song;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FileDownloaderTaskItem that = (FileDownloaderTaskItem) o;

        // Two items with null songs compare equal here, provided the base fields match.
        return song != null ? song.equals(that.song) : that.song == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (song != null ? song.hashCode() : 0);
        return result;
    }
}
