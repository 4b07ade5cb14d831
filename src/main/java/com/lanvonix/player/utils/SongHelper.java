/*
 * Drives playback through MediaControllerCompat transport controls and keeps song-list rows in
 * step with the current and playing flags on SongModel. The play methods request playback by media
 * id, each with different extras, and then post a PlaySongEvent carrying the song id for
 * PlaybackControlsFragment. The list methods change flags in the caller's ArrayList, notify the
 * adapter for each touched row and return the new index, which the caller feeds back on the next
 * call. currentPlayingSongAnimation then draws a row from those flags.
 */
package com.lanvonix.player.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.other.PlaySongEvent;
import com.lanvonix.ui.fragments.PlaybackControlsFragment;
import com.lanvonix.utils.FontUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class SongHelper {

    /**
     * A null controller, null transport controls or null song makes each play method a silent
     * no-op that posts no event.
     */
    public static void playThisSong(SongModel song, MediaControllerCompat mediaController) {
        if (mediaController == null || mediaController.getTransportControls() == null || song == null) {
            return;
        }

        mediaController.getTransportControls().playFromMediaId(song.getMediaId(), null);

        BusProvider.getInstance().post(new PlaySongEvent(new Class[]{PlaybackControlsFragment.class}, null,
                song.getId()));
    }

    public static void playThisSongAndResetHistory(SongModel song, MediaControllerCompat
            mediaController) {
        if (mediaController == null || mediaController.getTransportControls() == null || song == null) {
            return;
        }
        Bundle queueOptions = new Bundle();
        queueOptions.setClassLoader(SongHelper.class.getClassLoader());
        // Differs from playThisSong only by this boolean extra.
        queueOptions.putBoolean("play_this_song_and_reset_history", true);

        mediaController.getTransportControls().playFromMediaId(song.getMediaId(), queueOptions);

        BusProvider.getInstance().post(new PlaySongEvent(new Class[]{PlaybackControlsFragment.class}, null,
                song.getId()));
    }

    public static void playOnlyThisSong(SongModel song, MediaControllerCompat mediaController) {
        if (mediaController == null || mediaController.getTransportControls() == null || song == null) {
            return;
        }

        Bundle queueOptions = new Bundle();
        // Setting the app class loader lets the receiving side unparcel the SongModel stored
        // below.
        queueOptions.setClassLoader(SongHelper.class.getClassLoader());
        queueOptions.putParcelable("play_only_this_current_song", song);

        mediaController.getTransportControls().playFromMediaId(song.getMediaId(), queueOptions);

        BusProvider.getInstance().post(new PlaySongEvent(new Class[]{PlaybackControlsFragment.class}, null,
                song.getId()));
    }


    public static void stopPlay(MediaControllerCompat mediaController) {
        if (mediaController == null || mediaController.getTransportControls() == null) {
            return;
        }

        mediaController.getTransportControls().stop();
    }

    public static void currentPlayingSongAnimation(Context context, SongModel song, View container,
                                                   ImageView animation, TextView songLibraryArtist) {

        if (context == null || song == null || songLibraryArtist == null) {
            return;
        }

        FontUtils.setFontType(context, songLibraryArtist, song.isCurrentSong() ? FontUtils.INDX_ROBOTO_BOLD : FontUtils.INDX_ROBOTO_REGULAR);
        // Exceptions from here on, such as a failed AnimationDrawable cast, are logged and
        // swallowed. The font set above then stays applied even if the row update stops midway.
        try {
            container.setVisibility(song.isCurrentSong() ? View.VISIBLE : View.GONE);
            // A current, playing song gets a fresh equalizer AnimationDrawable, which is started.
            // A current but paused song falls to the else branch and shows the paused icon.
            if (song.isCurrentSong() && song.isPlaying()) {
                AnimationDrawable ad = (AnimationDrawable) ContextCompat.getDrawable(context,
                        R.drawable.equalizer);
                animation.setImageDrawable(ad);
                ad.start();
            } else {
                // Any animation still on the view is stopped before the paused icon replaces it.
                Drawable drawable = animation.getDrawable();
                if (drawable != null) {
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).stop();
                    }
                }
                animation.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_equalizer_paused_orange_24dp));
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Uses the default headerIgnored = true.
     */
    public static int setAndDisplayCurrentSong(Context context, RecyclerView.Adapter adapter, String currentSongMediaId,
                                               ArrayList<SongModel> listOfSongs, int currentSongPositionInList) {
        return setAndDisplayCurrentSong(context, adapter, currentSongMediaId, listOfSongs, currentSongPositionInList, true);
    }

    /**
     * Moves the current-song flag: it clears the flag at the old index, then flags each entry
     * whose media id matches case-insensitively. Returns -1 on a null context, adapter or id, or
     * on a null or empty list. Example: old index 2 and a match at 5 clears 2, flags 5 and returns
     * 5. With no match it returns 2, although that entry's flag was cleared.
     */
    public static int setAndDisplayCurrentSong(Context context, RecyclerView.Adapter adapter, String currentSongMediaId,
                                               ArrayList<SongModel> listOfSongs, int currentSongPositionInList,
                                               boolean headerIgnored) {
        if (context == null
                || adapter == null
                || currentSongMediaId == null
                || listOfSongs == null || listOfSongs.isEmpty()) {
            return -1;
        }

        int newCurrentSongPositionInList = currentSongPositionInList;
        try {
            /** set actual current song with false */
            if (currentSongPositionInList >= 0 && currentSongPositionInList < listOfSongs.size()) {
                listOfSongs.get(currentSongPositionInList).setCurrentSong(false);
                // The adapter position is the list index when headerIgnored is true and
                // index + 1 when false. For example, index 4 notifies row 4 or row 5.
                adapter.notifyItemChanged(headerIgnored ?
                        currentSongPositionInList :
                        currentSongPositionInList + 1);
            }

            // The loop does not stop at the first match. Null entries are skipped, duplicate media
            // ids are all flagged, and the index of the last match is returned.
            for (int i = 0; i < listOfSongs.size(); i++) {
                SongModel song = listOfSongs.get(i);
                if (song != null && currentSongMediaId.equalsIgnoreCase(song.getMediaId())) {
                    song.setCurrentSong(true);
                    newCurrentSongPositionInList = i;

                    /** set song at newCurrentSongPositionInList as current */
                    adapter.notifyItemChanged(headerIgnored ?
                            newCurrentSongPositionInList :
                            newCurrentSongPositionInList + 1);
                }
            }
        } catch (Exception e) {
            // On an exception, the index reached so far is returned, which may still be the old
            // one.
            Timber.e(e, null);
        }

        return newCurrentSongPositionInList;
    }

    /**
     * Uses the default headerIgnored = true.
     */
    public static int setAndDisplayPlayingSong(Context context, RecyclerView.Adapter adapter, ArrayList<SongModel> listOfSongs,
                                               int currentSongPositionInList, int playingPositionInList, boolean playbackStateIsPlaying) {
        return setAndDisplayPlayingSong(context, adapter, listOfSongs, currentSongPositionInList, playingPositionInList,
                playbackStateIsPlaying, true);
    }

    /**
     * Moves the playing flag from the old playing index to the current-song index, using the
     * playbackStateIsPlaying value. Returns the current index as the new playing index. Returns -1
     * on a null context or adapter, or on a null or empty list.
     */
    public static int setAndDisplayPlayingSong(Context context, RecyclerView.Adapter adapter, ArrayList<SongModel> listOfSongs,
                                               int currentSongPositionInList, int playingPositionInList, boolean playbackStateIsPlaying,
                                               boolean headerIgnored) {
        if (context == null
                || adapter == null
                || listOfSongs == null
                || listOfSongs.isEmpty()) {
            return -1;
        }
        try {
            int newPlayingPositionInList = playingPositionInList;

            /** set actual playing song with false */
            if (newPlayingPositionInList >= 0 && newPlayingPositionInList < listOfSongs.size()) {
                // When the old playing index equals the current index, the entry is cleared here
                // and set again below, so that row is notified twice.
                listOfSongs.get(newPlayingPositionInList).setPlaying(false);
                adapter.notifyItemChanged(headerIgnored ?
                        newPlayingPositionInList :
                        newPlayingPositionInList + 1);
            }

            // With the current index out of range, no row is marked playing and the old playing
            // index is returned. Example: current -1 and playing 3 clears 3 and returns 3.
            if (currentSongPositionInList >= 0 && currentSongPositionInList < listOfSongs.size()) {
                listOfSongs.get(currentSongPositionInList).setPlaying(playbackStateIsPlaying);

                /** set song at currentSongPositionInList as playing/pause */
                adapter.notifyItemChanged(headerIgnored ?
                        currentSongPositionInList :
                        currentSongPositionInList + 1);

                newPlayingPositionInList = currentSongPositionInList;
            }

            return newPlayingPositionInList;
        } catch (Exception e) {
            Timber.e(e, null);
        }

        // Reached only after an exception; returns the caller's original playing index.
        return playingPositionInList;
    }

}
