package com.lanvonix.player.playback;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanvonix.R;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.Playback;
import com.lanvonix.utils.SharedPrefsUtils;
import com.lanvonix.utils.VersionUtils;

import timber.log.Timber;

/**
 * Handles the media playback
 */
public class PlaybackManager implements Playback.Callback {

    public static final String EXTRAS_SHUFFLE = "shuffle";
    public static final String EXTRAS_FAVORITE = "favorite";
    public static final String EXTRAS_REPEAT = "repeat";

    public static final String CUSTOM_ACTION_SHUFFLE = "com.lanvonix.SHUFFLE";
    public static final String CUSTOM_ACTION_FAVORITE = "com.lanvonix.FAVORITE";
    public static final String CUSTOM_ACTION_REPEAT = "com.lanvonix.REPEAT";

    public static final int NO_REPEAT = 0;
    public static final int REPEAT_SONG = 1;
    public static final int REPEAT_ALL = 2;

    private static final int PLAY_NEXT = 0;
    private static final int PLAY_PREVIOUS = 1;
    private static PlaybackManager instance = null;
    private Playback playback;
    private int currentIndexOnQueue;
    private Resources resources;
    private QueueManager queueManager;
    private MediaSessionCallback mediaSessionCallback;
    private MusicProvider musicProvider;
    private PlaybackServiceCallback playbackServiceCallback;
    private Context context;
    private boolean shuffleMode = false;
    /**
     * Starts in REPEAT_ALL until setRepeatMode cycles it.
     */
    private int repeatMode = REPEAT_ALL;


    private PlaybackManager() {
    }

    /**
     * init must run before any handler, since every field it sets is used without a null check.
     */
    public static PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /**
     * Initialize the playback manager & Callbacks
     *
     * @param context              current context
     * @param playbackServiceCallback Playback Service Callback
     * @param resources            Application resource
     * @param musicProvider        Music library provider
     * @param queueManager         Queue manager used for changing the song
     * @param playback             Playback class
     */
    public void init(Context context, PlaybackServiceCallback playbackServiceCallback, Resources resources,
                     MusicProvider musicProvider, QueueManager queueManager, Playback playback) {
        this.context = context;
        this.musicProvider = musicProvider;
        this.playbackServiceCallback = playbackServiceCallback;
        this.resources = resources;
        this.queueManager = queueManager;
        this.mediaSessionCallback = new MediaSessionCallback();
        this.playback = playback;
        // Completion, state change and error reports from the playback come back to this manager.
        this.playback.setCallback(this);
    }

    /**
     * Handle a request to play music
     */
    public void handlePlayRequest() {
        Timber.d("handlePlayRequest: mState=%d", playback.getState());

        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentMusic();
        if (currentMusic != null) {
            // The service is told first, before the item starts, and only when the queue has a
            // current item.
            playbackServiceCallback.onPlaybackStart();
            playback.play(currentMusic);
        }
    }

    public void handlePauseRequest() {
        Timber.d("handlePauseRequest: mState=%d", playback.getState());
        // Pausing when not playing does nothing and sends no stop callback.
        if (playback.isPlaying()) {
            playback.pause();
            playbackServiceCallback.onPlaybackStop();
        }
    }

    public void handleStopRequest(String withError) {
        Timber.d("handleStopRequest: mState=%d error=%s", playback.getState(), withError);
        playback.stop(true);
        playbackServiceCallback.onPlaybackStop();
        updatePlaybackState(withError);
    }


    public void updatePlaybackState(String error) {

        updatePlaybackState(error, null);
    }

    /**
     * Update the playback state
     * extra -> fav state
     *
     * @param error error message
     */
    public void updatePlaybackState(String error, Bundle extras) {

        Timber.d("updatePlaybackState, playback state=%d", playback.getState());
        // Stays unknown unless the playback is connected.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (playback != null && playback.isConnected()) {
            position = playback.getCurrentStreamPosition();
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());

        boolean favorite = false;
        Integer songId = null;
        MediaMetadataCompat mediaMetaData = getCurrentPlayingMusic();
        if (mediaMetaData != null) {
            String musicId = mediaMetaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            if (extras != null) {
                // 0 is the default and counts as "no song id" in the check below.
                songId = extras.getInt("com.lanvonix.BUNDLE_SONG_ID", 0);
            }

            // The favorite flag is trusted only when the bundle's song id is set, nonzero and
            // equal to the current media id as text (42 matches "42"). A flag sent for another
            // song is dropped and reads as false. songId is non-null only when extras was given,
            // so extras is present here.
            if (songId != null && songId != 0 && String.valueOf(songId).equals(musicId)) {
                favorite = extras.getBoolean("com.lanvonix.BUNDLE_IS_FAVORITE", false);
            }
        }

        setFavoriteCustomActionAndExtras(stateBuilder, favorite);
        setPlaybackStateExtras(stateBuilder, songId, favorite);

        int state = playback.getState();

        // An error overrides whatever state the playback reports.
        if (error != null) {
            stateBuilder.setErrorMessage(error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // Speed 1.0 and the elapsedRealtime timestamp let session clients extrapolate the position
        // between updates.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentMusic();
        if (currentMusic != null) {
            stateBuilder.setActiveQueueItemId(currentMusic.getQueueId());
        }

        playbackServiceCallback.onPlaybackStateUpdated(stateBuilder.build());

        // Only playing and paused states ask for a notification; stopped and error states do not.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            playbackServiceCallback.onNotificationRequired();
        }
    }

    /**
     * Set Custom action and extras
     *
     * @param stateBuilder playback state builder
     * @param favorite     favorite state for current song played
     */
    private void setFavoriteCustomActionAndExtras(PlaybackStateCompat.Builder stateBuilder, boolean favorite) {
        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentMusic();
        // No favorite action is published without a current item and media id.
        if (currentMusic == null) {
            return;
        }

        String mediaId = currentMusic.getDescription().getMediaId();
        if (mediaId == null) {
            return;
        }

        int favoriteIcon = favorite ? R.drawable.ic_favorite_white_48dp : R.drawable.ic_favorite_border_white_48dp;

        Timber.d("updatePlaybackState, setting Favorite of music %s, current favorite=%b", mediaId, favorite);

        Bundle customActionExtras = new Bundle();

        stateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_FAVORITE,
                resources.getString(R.string.favorite), favoriteIcon)
                .setExtras(customActionExtras)
                .build());

    }

    /**
     * Set extra playback data
     *
     * @param stateBuilder playback state builder
     * @param songId       current song id
     * @param favorite     favorite state for current song played
     */
    private void setPlaybackStateExtras(PlaybackStateCompat.Builder stateBuilder, Integer songId, boolean favorite) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRAS_SHUFFLE, shuffleMode);
        bundle.putInt(EXTRAS_REPEAT, repeatMode);
        bundle.putBoolean(EXTRAS_FAVORITE, favorite);
        if (songId != null) {
            bundle.putInt("com.lanvonix.BUNDLE_SONG_ID", songId);
        }
        stateBuilder.setExtras(bundle);

        // Besides the session extras, shuffle, repeat and song id are written to shared
        // preferences on the SDK 21 path. A null song id leaves the stored id unchanged.
        if (VersionUtils.isSdk21()) {
            SharedPrefsUtils.setBooleanWithKey(context, EXTRAS_SHUFFLE, shuffleMode);
            SharedPrefsUtils.setIntWithKey(context, EXTRAS_REPEAT, repeatMode);
            if (songId != null) {
                SharedPrefsUtils.setIntWithKey(context, "com.lanvonix.BUNDLE_SONG_ID", songId);
            }
        }
    }

    /**
     * Get the actions available in the current playback state
     */
    private long getAvailableActions() {
        // Play is always offered; pause only while playing.
        long actions =
                PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        if (playback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }

        // Skip actions follow the queue index. At index 0 of 3 only next is offered, at index 2 of
        // 3 only previous, and a one-item queue offers neither.
        if (queueManager.getCurrentIndex() > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        if (queueManager.getCurrentIndex() < queueManager.getCurrentQueueSize() - 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        return actions;
    }

    /**
     * Get current playing music metadata
     *
     * @return the metadata
     */
    private MediaMetadataCompat getCurrentPlayingMusic() {
        MediaSessionCompat.QueueItem item = queueManager.getCurrentMusic();
        if (item != null) {
            Timber.d("getCurrentPlayingMusic for musicId=%s", item.getDescription().getMediaId());

            return musicProvider.getMediaMetadataFromPlaylist(item.getDescription().getMediaId());
        }
        return null;
    }

    @Override
    public void onCompletion() {
        // The media player finished playing the current song, so we go ahead and start
        // the next

        currentIndexOnQueue = setCurrentIndex(currentIndexOnQueue, PLAY_NEXT);
        // Under REPEAT_SONG the index did not move, so the end-of-queue branch below is reached
        // only if the index was already past the end.
        Timber.d("onCompletion index %s from %s", currentIndexOnQueue, queueManager.getCurrentQueueSize());

        if (currentIndexOnQueue >= queueManager.getCurrentQueueSize()) {
            if (getRepeatMode() == NO_REPEAT) {
                getPlayback().seekTo(0);
                handleStopRequest(null);
            } else {
                // Only REPEAT_ALL wraps to the first item; REPEAT_SONG keeps the index. This
                // branch moves the queue item and metadata but does not call handlePlayRequest.
                if (getRepeatMode() == REPEAT_ALL) {
                    currentIndexOnQueue = 0;
                }
                queueManager.setCurrentQueueItem(currentIndexOnQueue);

                queueManager.updateMetadata();
            }

        } else {
            // A step of 0 replays the same item under REPEAT_SONG; otherwise the queue advances by
            // one.
            if (queueManager.skipQueuePosition(getRepeatMode() == REPEAT_SONG ? 0 : 1)) {
                handlePlayRequest();
                queueManager.updateMetadata();
            } else {
                // If skipping was not possible, we stop and release the resources:
                handleStopRequest(null);
            }
        }
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        updatePlaybackState(null);
    }

    @Override
    public void onError(String error) {
        // Error states are really only supposed to be used for errors that cause playback to
        // stop unexpectedly and persist until the user takes action to fix it.
        updatePlaybackState(error);
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        Timber.d("setCurrentMediaId %s", mediaId);
        queueManager.setQueueFromMusic(mediaId, true);
    }

    /**
     * REPEAT_SONG freezes the index in both directions. Otherwise the index moves by one with no
     * bounds check (4 becomes 5 on next), and callers clamp or wrap it against the queue size.
     */
    private int setCurrentIndex(int currentIndex, int direction) {
        if (getRepeatMode() == REPEAT_SONG) {
            return currentIndex;
        }
        switch (direction) {
            case PLAY_NEXT:
                currentIndex++;
                break;
            case PLAY_PREVIOUS:
                currentIndex--;
        }
        return currentIndex;
    }

    public boolean isShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(boolean shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Each call advances one step: NO_REPEAT, then REPEAT_SONG, then REPEAT_ALL, then back to
     * NO_REPEAT. Any unknown value resets to NO_REPEAT.
     */
    public void setRepeatMode() {

        switch (repeatMode) {
            case NO_REPEAT:
                repeatMode = REPEAT_SONG;
                break;
            case REPEAT_SONG:
                repeatMode = REPEAT_ALL;
                break;
            case REPEAT_ALL:
                repeatMode = NO_REPEAT;
                break;
            default:
                repeatMode = NO_REPEAT;
        }
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    public Playback getPlayback() {
        return playback;
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mediaSessionCallback;
    }

    public interface PlaybackServiceCallback {
        void onPlaybackStart();

        void onNotificationRequired();

        void onPlaybackStateUpdated(PlaybackStateCompat newState);

        void onPlaybackStop();
    }

    /**
     * Implementation of the Media Session Callbacks
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Timber.d("play");
            if (queueManager.getCurrentMusic() == null) {
                return;
            }

            handlePlayRequest();
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            Timber.d("OnSkipToQueueItem: %s", queueId);
            queueManager.setCurrentQueueItem(queueId);
            // currentIndexOnQueue is a separate copy of the queue position. It is resynced from
            // the queue manager after every jump or queue rebuild, so later skips start from the
            // right place.
            currentIndexOnQueue = queueManager.getCurrentIndex();
            handlePlayRequest();
            queueManager.updateMetadata();
        }

        @Override
        public void onSeekTo(long position) {
            Timber.d("onSeekTo:%s", position);
            // The position is narrowed to int, so values above Integer.MAX_VALUE milliseconds do
            // not survive the cast.
            playback.seekTo((int) position);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {

            if (extras != null) {
                // Parcelable extras need the app class loader to be read back
                extras.setClassLoader(PlaybackManager.class.getClassLoader());
            }

            Timber.d("playFromMediaId mediaId:%s extras=%s", mediaId, extras);

            // This key always rebuilds with the reset flag true; the next key takes the flag from
            // the extras.
            if (extras != null && extras.containsKey("play_only_this_current_song")) {
                queueManager.setQueueFromMusic(mediaId, true, (SongModel) extras.getParcelable("play_only_this_current_song"));
            } else if (extras != null && extras.containsKey("play_this_song_and_reset_history")) {
                queueManager.setQueueFromMusic(mediaId, extras.getBoolean("play_this_song_and_reset_history"), (SongModel) extras.getParcelable("play_only_this_current_song"));
            } else {
                queueManager.setQueueFromMusic(mediaId, false);
            }


            // Resync the local index after the queue was rebuilt for this media id.
            currentIndexOnQueue = queueManager.getCurrentIndex();
            handlePlayRequest();

        }

        @Override
        public void onPause() {
            Timber.d("pause. current state=%d", playback.getState());
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Timber.d("stop. current state=%d", playback.getState());
            handleStopRequest(null);
        }

        @Override
        public void onSkipToNext() {
            Timber.d("skipToNext");
            try {
                currentIndexOnQueue = setCurrentIndex(currentIndexOnQueue, PLAY_NEXT);

                // Past the end in shuffle mode, the queue is rebuilt from the current song and
                // then advanced. It wraps to 0 if the rebuilt queue is also exhausted.
                if (currentIndexOnQueue >= queueManager.getCurrentQueueSize()) {
                    if (isShuffleMode()) {
                        queueManager.setQueueFromMusic(queueManager.getCurrentMusic().getDescription().getMediaId(), false);
                        currentIndexOnQueue = queueManager.getCurrentIndex();
                        currentIndexOnQueue = setCurrentIndex(currentIndexOnQueue, PLAY_NEXT);
                        if (currentIndexOnQueue >= queueManager.getCurrentQueueSize()) { // if still past the end, start again from the beginning
                            currentIndexOnQueue = 0;
                        }
                        queueManager.setCurrentQueueItem(currentIndexOnQueue);

                    } else {
                        if (getRepeatMode() == NO_REPEAT) {
                            getPlayback().seekTo(0);
                            handleStopRequest(null);
                        } else {
                            if (getRepeatMode() == REPEAT_ALL) {
                                currentIndexOnQueue = 0;
                            }
                            queueManager.setCurrentQueueItem(currentIndexOnQueue);
                        }
                    }
                } else if (!queueManager.setCurrentQueueItem(currentIndexOnQueue)) {
                    // Inside the queue, a refused move stops playback with an error state.
                    handleStopRequest("Cannot skip");
                }

                // Metadata is refreshed on every path, including after a stop.
                queueManager.updateMetadata();
            } catch (Exception e) {
                Timber.e(e, null);
            }

        }

        @Override
        public void onSkipToPrevious() {
            try {
                currentIndexOnQueue = setCurrentIndex(currentIndexOnQueue, PLAY_PREVIOUS);

                if (currentIndexOnQueue < 0) {
                    if (isShuffleMode()) {
                        if (queueManager.getCurrentMusic() != null) {
                            queueManager.setQueueFromMusic(queueManager.getCurrentMusic().getDescription().getMediaId(), false);
                        }
                        currentIndexOnQueue = queueManager.getCurrentIndex();
                        currentIndexOnQueue = setCurrentIndex(currentIndexOnQueue, PLAY_PREVIOUS);
                        if (currentIndexOnQueue < 0) {
                            currentIndexOnQueue = 0;
                        }
                    } else {
                        // Without shuffle, going back from the first item stays on the first item.
                        currentIndexOnQueue = 0;
                    }
                }
                // Applied after any clamping, so even index 0 can be refused and stop playback.
                if (!queueManager.setCurrentQueueItem(currentIndexOnQueue)) {
                    handleStopRequest("Cannot skip");
                }
                queueManager.updateMetadata();
            } catch (Exception e) {
                Timber.e(e, null);
            }

        }

        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {
            if (CUSTOM_ACTION_SHUFFLE.equals(action)) {
                // Shuffle toggles only when there is a current item to rebuild the queue around;
                // otherwise only a retry toast is shown.
                if (queueManager.getCurrentMusic() != null && queueManager.getCurrentMusic().getDescription() != null) {
                    setShuffleMode(!shuffleMode);
                    queueManager.setQueueFromMusic(queueManager.getCurrentMusic().getDescription().getMediaId(), false);
                    currentIndexOnQueue = queueManager.getCurrentIndex();
                } else if (context != null) {
                    try {
                        Toast.makeText(context, R.string.retry, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Timber.e(e, null);
                    }
                }

            } else if (CUSTOM_ACTION_REPEAT.equals(action)) {
                setRepeatMode();

            } else if (CUSTOM_ACTION_FAVORITE.equals(action)) {
                Timber.i("onCustomAction: favorite for current track");
                // Returns early on purpose. The trailing updatePlaybackState(null) passes no
                // extras, so it would publish favorite=false and overwrite the state just sent.
                updatePlaybackState(null, extras);
                return;
            } else {
                // Unknown actions still fall through to the state update below.
                Timber.e("Unsupported action: %s", action);
            }
            // We do this every time an action is passed
            updatePlaybackState(null);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {

        }
    }
}
