package com.lanvonix.player;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * A player that PlaybackManager drives. States are PlaybackStateCompat.STATE_* values and
 * positions are in milliseconds.
 */
public interface Playback {

    void play(MediaSessionCompat.QueueItem item);

    void pause();

    /**
     * @param notifyListeners whether the callback hears of the STOPPED state
     */
    void stop(boolean notifyListeners);

    void seekTo(int position);

    int getState();

    /**
     * Whether the player can take commands now.
     */
    boolean isConnected();

    /**
     * True while playing, and also while it is about to play (preparing, or waiting for audio
     * focus to come back).
     */
    boolean isPlaying();

    int getCurrentStreamPosition();

    void setCallback(Callback callback);

    interface Callback {
        /**
         * The current song played to its end.
         */
        void onCompletion();

        void onPlaybackStatusChanged(int state);

        void onError(String error);

        void setCurrentMediaId(String mediaId);
    }
}
