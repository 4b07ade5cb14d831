/*
 * Holds the playback queue as a process-wide singleton: an ordered song playlist, an optional
 * shuffled copy and a play history. The shuffle flag, read from PlaybackManager on each call,
 * decides which list the lookups, replacements and setters use, so changing that mode changes what
 * later calls see. getMediaMetadataPlayListFromSongArrayList rebuilds the queue and its
 * MediaSession metadata, the replace methods swap in updated song objects by media id (compared
 * without regard to case), and addToHistory moves a played song to the end of the history. The
 * getters hand out the live lists, which act as shared mutable state.
 */
package com.lanvonix.player;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.playback.PlaybackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class MusicProvider {
    public static final String CUSTOM_METADATA_TRACK_SOURCE = "__SOURCE__";
    public static final String CUSTOM_METADATA_IS_FAVORITE = "__IS_FAVORITE__";
    public static final String CUSTOM_METADATA_HASH = "__HASH__";
    /**
     * Lazily created single instance returned to every caller of getInstance.
     */
    private static MusicProvider instance = null;
    private ArrayList<SongModel> songPlaylist = new ArrayList<>();
    /**
     * Null until a shuffle-mode rebuild or a setter stores a list; while null, shuffle-mode
     * lookups find nothing and return null.
     */
    private ArrayList<SongModel> shuffledSongPlaylist;
    /**
     * Songs in the order they were last played; addToHistory keeps one entry per media id, with
     * the latest play last.
     */
    private ArrayList<SongModel> historySongs = new ArrayList<>();

    private MusicProvider() {
    }

    public static MusicProvider getInstance() {
        if (MusicProvider.instance == null) {
            MusicProvider.instance = new MusicProvider();
        }
        return MusicProvider.instance;
    }

    /**
     * Builds queue metadata. A non-null song replaces the whole playlist with that one song, and
     * resetHistory clears the history. In shuffle mode the song with mediaId goes first and the rest
     * are shuffled, e.g. [A,B,C,D] with C gives C followed by A, B, D in random order.
     */
    public Iterable<MediaMetadataCompat> getMediaMetadataPlayListFromSongArrayList(String mediaId, boolean resetHistory, SongModel song) {
        if (song != null) {
            songPlaylist = new ArrayList<>();
            songPlaylist.add(song);
        }
        if (resetHistory) {
            historySongs = new ArrayList<>();
        }
        // Metadata is initialised on the ordered playlist before branching; the shuffled list is
        // built from the same song objects, so it needs no separate pass.
        initMediaMetadata(songPlaylist);

        if (PlaybackManager.getInstance().isShuffleMode()) {

            // A time-based seed gives a different order on each rebuild.
            long seed = System.nanoTime();
            shuffledSongPlaylist = new ArrayList<>();

            // If mediaId is not in the playlist nothing is put first and every song goes into the
            // shuffle.
            SongModel currentSong = getSongFromList(songPlaylist, mediaId);
            if (currentSong != null) shuffledSongPlaylist.add(currentSong);

            // Copy of the playlist minus every song with a matching id, so the current song
            // appears only once, at the head.
            ArrayList<SongModel> playlistWithoutCurrentSong = new ArrayList<>(getNewListWithoutTheGivenSong(songPlaylist, mediaId));

            Collections.shuffle(playlistWithoutCurrentSong, new Random(seed));
            shuffledSongPlaylist.addAll(playlistWithoutCurrentSong);

            return getMediaMetadataListFromSongArrayList(shuffledSongPlaylist);
        }

        return getMediaMetadataListFromSongArrayList(songPlaylist);
    }

    /**
     * Get a list of MediaMetadata in order to be used in MediaSession
     */
    private Iterable<MediaMetadataCompat> getMediaMetadataListFromSongArrayList(final ArrayList<SongModel> songs) {
        if (songs == null) {
            return null;
        }
        ArrayList<MediaMetadataCompat> mediaMetadataList = new ArrayList<>();
        for (SongModel song : songs) {
            mediaMetadataList.add(song.getMediaMetadataCompat());
        }
        return mediaMetadataList;
    }

    /**
     * Get a Single MediaMetadata in order to be used in MediaSession
     */
    public MediaMetadataCompat getMediaMetadataFromPlaylist(String musicId) {
        // Searches whichever list the current shuffle mode selects and returns the metadata of the
        // first song whose id matches without regard to case.
        if (getSongPlaylistShuffledOrNot() == null || musicId == null) {
            return null;
        }
        for (SongModel singleSong : getSongPlaylistShuffledOrNot()) {
            if (singleSong == null) return null;
            if (musicId.equalsIgnoreCase(singleSong.getMediaId())) {
                return singleSong.getMediaMetadataCompat();
            }
        }

        return null;
    }

    /**
     * Gets a single song from the given list by its id
     */
    public SongModel getSongFromList(final List<SongModel> songs, String musicId) {
        // Linear scan in list order; the first case-insensitive id match wins, and null comes back
        // when nothing matches.
        if (songs == null || musicId == null) {
            return null;
        }

        for (SongModel singleSong : songs) {
            if (singleSong == null) return null;
            if (musicId.equalsIgnoreCase(singleSong.getMediaId())) {
                return singleSong;
            }
        }

        return null;
    }

    /**
     * Gets a single song from the current Music List From the Given id
     */
    public SongModel getCurrentSongFromPlaylist(String musicId) {
        return getSongFromList(getSongPlaylistShuffledOrNot(), musicId);
    }

    /**
     * Gets the current list's song ids separated by a ","
     */
    public String getSongIdsFromCurrentPlaylist() {

        // Example: songs with ids 4, 9 and 12 in the active list give "4,9,12"; null entries are
        // skipped, and a null or empty list yields null.
        ArrayList<SongModel> playlist = getSongPlaylistShuffledOrNot();
        if (playlist == null || playlist.isEmpty()) {
            return null;
        }

        ArrayList<String> songIdsList = new ArrayList<>();
        for (SongModel song : playlist) {
            if (song == null) continue;
            songIdsList.add(String.valueOf(song.getId()));
        }
        return TextUtils.join(",", songIdsList);
    }

    /**
     * Replace an existing song from the playlist
     */
    public void replaceCurrentSongInPlaylist(SongModel song) {
        if (song == null) return;
        replaceSongInlist(song, getSongPlaylistShuffledOrNot());

        //if it is shuffle mode we need to change the original list as well
        if (PlaybackManager.getInstance().isShuffleMode())
            replaceSongInlist(song, getSongPlaylist());
    }

    /**
     * Replaces every entry whose media id equals the song's, ignoring case, with the given object
     * after rebuilding its metadata; entries with a null id are left alone.
     */
    private void replaceSongInlist(SongModel song, ArrayList<SongModel> playlist) {
        if (playlist == null) return;
        for (int i = 0; i < playlist.size(); i++) {
            SongModel singleSong = playlist.get(i);

            if (singleSong == null) continue;

            if (song.getMediaId() != null && singleSong.getMediaId() != null) {
                if (song.getMediaId().equalsIgnoreCase(singleSong.getMediaId())) {
                    song.initMediaMetadataCompat();
                    playlist.set(i, song);
                }
            }

        }
    }

    /**
     * Replace existing songs from the playlist
     */
    public void replaceCurrentSongsInPlaylist(List<SongModel> songs) {
        if (songs == null || songs.isEmpty()) return;
        replaceSongsInList(songs, getSongPlaylistShuffledOrNot());

        //if it is shuffle mode we need to change the original list as well
        if (PlaybackManager.getInstance().isShuffleMode())
            replaceSongsInList(songs, getSongPlaylist());
    }

    /**
     * For each queued entry, looks up a song with the same id in newPlaylist and swaps it in with
     * rebuilt metadata; entries without a match stay as they are, and songs in newPlaylist that
     * are not already queued are never added.
     */
    private void replaceSongsInList(List<SongModel> newPlaylist, ArrayList<SongModel> playlist) {
        if (playlist == null) return;
        for (int i = 0; i < playlist.size(); i++) {
            SongModel singleSong = playlist.get(i);

            if (singleSong == null || singleSong.getMediaId() == null) continue;

            SongModel newSong = getSongFromList(newPlaylist, singleSong.getMediaId());
            if (newSong == null || newSong.getMediaId() == null) continue;

            if (newSong.getMediaId().equalsIgnoreCase(singleSong.getMediaId())) {
                newSong.initMediaMetadataCompat();
                playlist.set(i, newSong);
            }

        }
    }

    /**
     * Copies the song's current metadata with the two bitmaps added and stores the copy back on
     * the song object found in the active list. Any failure, such as an id that is not in the
     * active list, is logged and swallowed, leaving the stored metadata unchanged; the lock covers
     * only other calls of this method.
     */
    public synchronized void updateMusicArt(String musicId, Bitmap albumArt, Bitmap icon) {
        try {

            MediaMetadataCompat metadata = getMediaMetadataFromPlaylist(musicId);

            metadata = new MediaMetadataCompat.Builder(metadata)

                    // high resolution bitmap as album art
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)

                    // small version of the album art as display icon
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)

                    .build();


            SongModel currentSong = getCurrentSongFromPlaylist(musicId);
            currentSong.setMediaMetadataCompat(metadata);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Initialise the MediaMetadataList of the songs in the playlist
     */
    private void initMediaMetadata(final ArrayList<SongModel> songs) {
        if (songs == null) return;
        for (SongModel song : songs) {
            song.initMediaMetadataCompat();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the queue.
     */
    public ArrayList<SongModel> getSongPlaylist() {
        return songPlaylist;
    }

    public void setSongPlaylist(ArrayList<SongModel> songPlaylist) {
        this.songPlaylist = songPlaylist;
    }

    public ArrayList<SongModel> getShuffledSongPlaylist() {
        return shuffledSongPlaylist;
    }

    public void setShuffledSongPlaylist(ArrayList<SongModel> shuffledSongPlaylist) {
        this.shuffledSongPlaylist = shuffledSongPlaylist;
    }

    /**
     * Ignores null or empty input; otherwise it stores a copy in the list the current shuffle mode
     * selects, so later changes to the caller's list do not reach the queue.
     */
    public void setSongPlaylistShuffledOrNot(List<SongModel> playlist) {
        if (playlist == null || playlist.isEmpty()) return;
        ArrayList<SongModel> newList = new ArrayList<>(new ArrayList<>(playlist));

        if (PlaybackManager.getInstance().isShuffleMode()) {
            setShuffledSongPlaylist(newList);
        } else {
            setSongPlaylist(newList);
        }
    }

    public ArrayList<SongModel> getSongPlaylistShuffledOrNot() {
        return PlaybackManager.getInstance().isShuffleMode() ? getShuffledSongPlaylist() : getSongPlaylist();
    }

    /**
     * Always reads the ordered playlist, even in shuffle mode. Example: five songs and index 2
     * give the songs at indexes 3 and 4; the last index gives an empty list, and an empty playlist
     * gives null.
     */
    public ArrayList<SongModel> getNextSongsFromPlaylist(int currentPlayingIndexInQueue) {
        if (getSongPlaylist() == null) return null;
        if (getSongPlaylist().size() > 0) {
            return new ArrayList<>(getSongPlaylist().subList(currentPlayingIndexInQueue + 1, getSongPlaylist().size()));
        }
        return null;
    }

    /**
     * Returns a copy of playlist without any song whose media id matches, ignoring case; the input
     * list itself is not changed.
     */
    public ArrayList<SongModel> getNewListWithoutTheGivenSong(ArrayList<SongModel> playlist, String mediaId) {
        if (playlist == null || mediaId == null) return null;

        //create a copy
        ArrayList<SongModel> newList = new ArrayList<>(playlist);
        Iterator<SongModel> it = newList.iterator();

        while (it.hasNext()) {
            SongModel singleSong = it.next();
            if (singleSong.getMediaId().equalsIgnoreCase(mediaId)) {
                it.remove();
            }
        }
        return newList;
    }

    public ArrayList<SongModel> getShuffledPlaylistWithoutTheCurrentSong(String mediaId) {
        return getNewListWithoutTheGivenSong(getShuffledSongPlaylist(), mediaId);
    }

    /**
     * Example: history [A,B,C] gives a new list [A,B]; an empty history comes back as the live
     * list itself rather than a copy.
     */
    public ArrayList<SongModel> getHistoryWithoutTheLastSong() {
        if (getHistorySongs() == null) return null;

        if (getHistorySongs().size() > 0) {
            return new ArrayList<>(getHistorySongs().subList(0, getHistorySongs().size() - 1));
        }

        return getHistorySongs();
    }

    public ArrayList<SongModel> getHistorySongs() {
        return historySongs;
    }

    /**
     * Removes earlier entries with the same id, ignoring case, then appends the song as found in
     * the active list, so a replayed song moves to the end. Example: history [A,B,C] with B played
     * gives [A,C,B].
     */
    public void addToHistory(String musicId) {
        if (getHistorySongs() == null) return;

        Iterator<SongModel> it = getHistorySongs().iterator();
        while (it.hasNext()) {
            SongModel singleSong = it.next();
            if (singleSong == null || TextUtils.isEmpty(singleSong.getMediaId()))
                continue;

            if (singleSong.getMediaId().equalsIgnoreCase(musicId)) {
                it.remove();
            }
        }

        getHistorySongs().add(getCurrentSongFromPlaylist(musicId));
    }

}
