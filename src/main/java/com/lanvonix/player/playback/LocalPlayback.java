/*
 * Plays one queue item at a time on a MediaPlayer and reports every state change to the Callback.
 * play either resumes a paused player for the same media id or builds a new one, decrypting a
 * downloaded song into a cache file or streaming its URL with an authorization header. Preparation
 * is asynchronous: onPrepared, focus changes and resumes all go through configMediaPlayerState,
 * which reconciles audioFocus and playOnFocusGain to start, seek, duck or pause. relaxResources
 * frees the Wi-Fi lock and, on demand, the player and its decrypted file. The callback is used
 * without a null check, so setCallback must come before play, pause, stop or any player event.
 */
package com.lanvonix.player.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.lanvonix.db.models.SongModel;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderTaskItem;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.Playback;
import com.lanvonix.ui.FullScreenPlayerActivity;
import com.lanvonix.utils.Constants;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;
import ro.ixnenia.filedownloader.utils.crypto.DefaultCryptographyManager;

import timber.log.Timber;

/**
 * Plays songs on this device with a MediaPlayer: a downloaded song from its decrypted file,
 * any other song (and live radio) from its URL.
 */
public class LocalPlayback implements Playback, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * Factors passed to setVolume on both channels by configMediaPlayerState.
     */
    private static final float VOLUME_DUCK = 0.2f;
    private static final float VOLUME_NORMAL = 1.0f;

    /**
     * Focus levels kept by this class; onAudioFocusChange maps system changes onto them, and only
     * AUDIO_NO_FOCUS_NO_DUCK makes configMediaPlayerState pause.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    /**
     * The application context, so this object never keeps an activity alive.
     */
    private final Context context;
    private final MusicProvider musicProvider;
    private final AudioManager audioManager;
    /**
     * Acquired only for a stream; a song played from the decrypted file never takes it.
     */
    private final WifiManager.WifiLock wifiLock;
    /**
     * Clear copy of the downloaded song being played; deleted when the player is released.
     */
    private final File clearFile;
    /**
     * Null before the first play and after relaxResources(true); configMediaPlayerState is reached
     * only while one exists.
     */
    private MediaPlayer mediaPlayer;
    private Callback callback;
    /**
     * STATE_BUFFERING stands for both preparation and a seek that restarts playback, and several
     * methods skip work while it is set.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * Starts without focus, so the first play asks for it.
     */
    private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Set by play and by a transient focus loss while playing: start as soon as the player is
     * prepared and has focus.
     */
    private boolean playOnFocusGain;
    /**
     * Position in milliseconds to resume from or seek to; reported instead of the player's
     * position while buffering.
     */
    private int currentPosition;
    /**
     * Compared in play to tell a resume from a new song.
     */
    private String currentMediaId;
    /**
     * True from prepareAsync until onPrepared.
     */
    private boolean preparing;

    /**
     * Only builds the locks and the cache path; no player exists until play. The single fixed file
     * name means only one decrypted song is on disk at a time.
     */
    public LocalPlayback(Context context, MusicProvider musicProvider) {
        this.context = context.getApplicationContext();
        this.musicProvider = musicProvider;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.wifiLock = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "lanvonix_lock");
        this.clearFile = new File(this.context.getCacheDir(), "playing_song");
    }

    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        // Set before the focus request, so a prepared player starts as soon as focus is held, now
        // or later.
        playOnFocusGain = true;
        // A refused request leaves audioFocus unchanged; with no focus configMediaPlayerState
        // keeps the player paused and playOnFocusGain stays set.
        tryToGetAudioFocus();

        String mediaId = item.getDescription().getMediaId();
        // TextUtils.equals counts two nulls as equal; the first play, with currentMediaId still
        // null, counts as a change.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, currentMediaId);
        currentMediaId = mediaId;

        // Only a pause is resumed where it was; anything else starts the song from the beginning.
        if (state == PlaybackStateCompat.STATE_PAUSED && !mediaHasChanged && mediaPlayer != null) {
            // The pause released the Wi-Fi lock that a stream needs.
            if (!clearFile.exists() && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            // Paused before preparation finished.
            if (preparing) {
                // onPrepared starts the player.
                state = PlaybackStateCompat.STATE_BUFFERING;
                callback.onPlaybackStatusChanged(state);
                return;
            }
            // With focus this starts or seeks; without it the player stays paused.
            configMediaPlayerState();
            return;
        }

        // A new song begins at 0; the old player and its clear file go before the new file is
        // written.
        currentPosition = 0;
        relaxResources(true);
        try {
            mediaPlayer = new MediaPlayer();
            // The player holds a partial wake lock while playing, which needs the WAKE_LOCK
            // permission.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            // All four listeners route back to this object.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // A RuntimeException anywhere in this lookup or the data source setup ends in fail,
            // like an IOException.
            SongModel song = musicProvider.getCurrentSongFromPlaylist(mediaId);
            Map.Entry<FileDownloaderTaskItem, Boolean> downloaded = FullScreenPlayerActivity.isSongDownloaded(context, song);
            if (downloaded.getValue()) {
                // The whole file is decrypted before setDataSource, so the player only ever reads
                // the clear copy.
                decryptToClearFile(FileProviderUtils.getFile(context, downloaded.getKey()));
                mediaPlayer.setDataSource(clearFile.getAbsolutePath());
            } else {
                // Full songs are served only with the logged user's hash header, as for downloads.
                mediaPlayer.setDataSource(context, Uri.parse(song.getMediaMetadataCompat()
                        .getString(MusicProvider.CUSTOM_METADATA_TRACK_SOURCE)), Collections.singletonMap(
                        Constants.API_AUTHORIZATION_KEY, UserHelper.getInstance(context).getLoggedUser().getHash()));
                // Streaming needs the Wi-Fi radio awake while the screen is off.
                wifiLock.acquire();
            }

            // The state is set before prepareAsync, which returns at once; onPrepared or onError
            // follows later.
            state = PlaybackStateCompat.STATE_BUFFERING;
            preparing = true;
            mediaPlayer.prepareAsync();
            callback.onPlaybackStatusChanged(state);
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Exception playing song %s", mediaId);
            fail(e.getMessage());
        }
    }

    /**
     * Reads the whole encrypted file into one array sized by its length, decrypts it in one call
     * and overwrites the clear file with the result; an IOException goes to play's catch.
     */
    private void decryptToClearFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            // Closed in finally, so a failed read does not leave the stream open.
            in.close();
        }
        FileOutputStream out = new FileOutputStream(clearFile);
        try {
            out.write(new DefaultCryptographyManager().decrypt(data));
        } finally {
            out.close();
        }
    }

    /**
     * Clears playOnFocusGain, so neither a focus gain nor onPrepared restarts playback;
     * relaxResources(false) keeps the player and clear file for a resume but drops the Wi-Fi lock.
     */
    @Override
    public void pause() {
        playOnFocusGain = false;
        pausePlayer();
        relaxResources(false);
        // Set even while preparing; onPrepared then leaves the player paused, and play resumes it
        // later.
        state = PlaybackStateCompat.STATE_PAUSED;
        callback.onPlaybackStatusChanged(state);
    }

    /**
     * Releases focus, player, clear file and Wi-Fi lock; notifyListeners false is used by fail,
     * which reports an error instead of the state.
     */
    @Override
    public void stop(boolean notifyListeners) {
        playOnFocusGain = false;
        giveUpAudioFocus();
        state = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners) {
            callback.onPlaybackStatusChanged(state);
        }
        relaxResources(true);
    }

    /**
     * Stores the target first; while buffering only the stored value is used, by
     * configMediaPlayerState after preparation. A playing player is marked buffering so
     * onSeekComplete starts it again; a paused one stays paused.
     */
    @Override
    public void seekTo(int position) {
        currentPosition = position;
        // While preparing, onPrepared seeks to currentPosition.
        if (mediaPlayer != null && state != PlaybackStateCompat.STATE_BUFFERING) {
            if (mediaPlayer.isPlaying()) {
                state = PlaybackStateCompat.STATE_BUFFERING;
            }
            mediaPlayer.seekTo(position);
            callback.onPlaybackStatusChanged(state);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isConnected() {
        // Local playback has no connection to lose.
        return true;
    }

    @Override
    public boolean isPlaying() {
        // playOnFocusGain counts as playing, so a song still preparing or waiting for focus
        // reports as playing.
        return playOnFocusGain || (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    @Override
    public int getCurrentStreamPosition() {
        // While buffering the player's position is not final, so the stored target is given.
        return mediaPlayer != null && state != PlaybackStateCompat.STATE_BUFFERING
                ? mediaPlayer.getCurrentPosition() : currentPosition;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts, resumes, ducks or pauses the player to match the audio focus.
     */
    private void configMediaPlayerState() {
        if (audioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // playOnFocusGain is kept, so a prepared song waiting for focus starts once it comes.
            pausePlayer();
            if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
                state = PlaybackStateCompat.STATE_PAUSED;
            }
        } else {
            // After AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK the volume becomes 0.2; a later
            // AUDIOFOCUS_GAIN puts it back to 1.0.
            float volume = audioFocus == AUDIO_NO_FOCUS_CAN_DUCK ? VOLUME_DUCK : VOLUME_NORMAL;
            mediaPlayer.setVolume(volume, volume);
            if (playOnFocusGain) {
                if (!mediaPlayer.isPlaying()) {
                    // Example: right after preparation both are 0, so it starts; after
                    // seekTo(30000) during preparation, 30000 differs from 0, so it seeks first.
                    if (currentPosition == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        state = PlaybackStateCompat.STATE_PLAYING;
                    } else {
                        // onSeekComplete starts the player.
                        mediaPlayer.seekTo(currentPosition);
                        state = PlaybackStateCompat.STATE_BUFFERING;
                    }
                }
                // Cleared only once focus is held, so a wait without focus keeps it.
                playOnFocusGain = false;
            }
        }
        // Reported even when nothing changed.
        callback.onPlaybackStatusChanged(state);
    }

    /**
     * Pauses a playing player and keeps the position it stopped at.
     */
    private void pausePlayer() {
        // Only a playing player is paused, so a prepared but not started one keeps currentPosition
        // as it was.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentPosition = mediaPlayer.getCurrentPosition();
        }
    }

    private void tryToGetAudioFocus() {
        // Skips the request when already focused.
        if (audioFocus != AUDIO_FOCUSED && audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AUDIO_FOCUSED;
        }
    }

    private void giveUpAudioFocus() {
        // audioFocus drops only when the abandon is granted.
        if (audioFocus == AUDIO_FOCUSED && audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Timber.d("onAudioFocusChange %d", focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            audioFocus = AUDIO_NO_FOCUS_CAN_DUCK;
        } else {
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
            // A short loss (a call, a navigation prompt) resumes afterwards; a permanent one does not.
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                // When not playing, playOnFocusGain is left as it was.
                playOnFocusGain = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            }
        }

        // While preparing or seeking, onPrepared and onSeekComplete take over.
        if (mediaPlayer != null && state != PlaybackStateCompat.STATE_BUFFERING) {
            configMediaPlayerState();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Cleared before configMediaPlayerState, so a later play resumes instead of waiting for
        // preparation.
        preparing = false;
        configMediaPlayerState();
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        // Records where the seek landed, which can differ from the requested position.
        currentPosition = player.getCurrentPosition();
        // Buffering here means a seek made while playing or by configMediaPlayerState; a seek
        // while paused only reports the state.
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            player.start();
            state = PlaybackStateCompat.STATE_PLAYING;
        }
        callback.onPlaybackStatusChanged(state);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The player, clear file and Wi-Fi lock stay until the callback's next play or stop.
        currentPosition = 0;
        callback.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Timber.e("Media player error: what=%d, extra=%d", what, extra);
        fail("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void fail(String error) {
        // Stopped first, so getState already gives STATE_STOPPED when onError runs.
        stop(false);
        callback.onError(error);
    }

    /**
     * Releases the Wi-Fi lock and, if asked, the player and the clear file.
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        if (releaseMediaPlayer && mediaPlayer != null) {
            // The clear file is deleted together with the player, so a decrypted copy lasts only
            // as long as the player using it.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            clearFile.delete();
        }

        // Checked because releasing a WifiLock that is not held throws.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
