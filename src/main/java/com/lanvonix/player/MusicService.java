/*
 * Background media service that owns the MediaSession and, in onCreate, wires it to the shared
 * MusicProvider queue, a QueueManager, a LocalPlayback and the PlaybackManager singleton.
 * PlaybackManager drives playback and reports back through the callback methods, which activate
 * the session, publish playback state, show the notification and move the service in and out of
 * started and foreground state. A delayed handler stops the service when its 30-second timer fires
 * while nothing is playing, and a bus subscriber stops it on a stop-music event. onDestroy stops
 * playback and releases what onCreate set up.
 */
package com.lanvonix.player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.lanvonix.R;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.StopMusicEvent;
import com.lanvonix.player.mediautils.MediaNotificationManager;
import com.lanvonix.player.playback.LocalPlayback;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.playback.QueueManager;
import com.lanvonix.ui.MainActivity;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

public class MusicService
        extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackServiceCallback {

    /**
     * Milliseconds: 30 seconds of idle time before the delayed stop check runs.
     */
    private static final int STOP_DELAY = 30000;
    /**
     * Intent action and extra for commands sent to onStartCommand; CMD_PAUSE is the only command
     * acted on.
     */
    public static final String ACTION_CMD = "com.lanvonix.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PAUSE = "CMD_PAUSE";


    private MediaNotificationManager mediaNotificationManager;
    private MusicProvider musicProvider;
    private PlaybackManager playbackManager;
    private MediaSessionCompat mediaSessionCompat;
    private final DelayedStopHandler delayedStopHandler = new DelayedStopHandler(this);
    private Bundle sessionExtras;
    private LocalSubscribers localSubscribers;
    /**
     * Forwards QueueManager events to the session or PlaybackManager; it relies on
     * mediaSessionCompat, which onCreate assigns only after the QueueManager is built.
     */
    private QueueManager.MetadataUpdateListener metadataUpdateListener = new QueueManager.MetadataUpdateListener() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            try {
                mediaSessionCompat.setMetadata(metadata);
            } catch (Exception | OutOfMemoryError e) {
                Timber.e(e, null);
            }
        }

        @Override
        public void onMetadataRetrieveError() {
            playbackManager.updatePlaybackState(getString(R.string.error_no_metadata));
        }

        @Override
        public void onCurrentQueueIndexUpdated(int queueIndex) {
            // A change of queue position is answered with a play request.
            playbackManager.handlePlayRequest();
        }

        @Override
        public void onQueueUpdated(List<MediaSessionCompat.QueueItem> newQueue) {
            mediaSessionCompat.setQueue(newQueue);
        }
    };

    /*
     * application lifecycle methods
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");

        // Registered on the bus here and unregistered in onDestroy; it holds the service only
        // through a weak reference.
        localSubscribers = new LocalSubscribers(this);
        BusProvider.getInstance().register(localSubscribers);

        musicProvider = MusicProvider.getInstance();

        QueueManager queueManager = new QueueManager(this, musicProvider, metadataUpdateListener);
        LocalPlayback playback = new LocalPlayback(this, musicProvider);

        playbackManager = PlaybackManager.getInstance();
        // Initialised before its session callback is fetched below and before playback state is
        // published, so the singleton holds this service's queue and playback.
        playbackManager.init(this, this, getResources(), musicProvider, queueManager, playback);

        // Start a new MediaSession
        mediaSessionCompat = new MediaSessionCompat(this, "MusicService");
        // Publishing the token lets MediaBrowser clients connect to this session.
        setSessionToken(mediaSessionCompat.getSessionToken());

        mediaSessionCompat.setCallback(playbackManager.getMediaSessionCallback());
        // These flags let the session receive media-button and transport-control commands, which
        // go to PlaybackManager's callback.
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        // PendingIntent that opens MainActivity, set below as the session's activity;
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with the same request code and
        // refreshes its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mediaSessionCompat.setSessionActivity(pi);
        sessionExtras = new Bundle();
        mediaSessionCompat.setExtras(sessionExtras);
        playbackManager.updatePlaybackState(null);

        try {
            mediaNotificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            // Rethrown unchecked so onCreate fails instead of leaving mediaNotificationManager
            // null, which the notification callbacks and onDestroy dereference.
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A null intent comes from the system restarting the sticky service; in that case only the
        // stop timer is reset.
        if (startIntent != null) {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra(CMD_NAME);
            if (ACTION_CMD.equals(action)) {
                if (CMD_PAUSE.equals(command)) {
                    playbackManager.handlePauseRequest();
                }
            } else {
                // Try to handle the intent as a media button event wrapped by MediaButtonReceiver
                MediaButtonReceiver.handleIntent(mediaSessionCompat, startIntent);
            }
        }

        // Reset the delay handler to enqueue a message to stop the service if
        // nothing is playing.
        delayedStopHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        // Service is being killed, so make sure we release our resources
        playbackManager.handleStopRequest(null);
        mediaNotificationManager.stopNotification();

        delayedStopHandler.removeCallbacksAndMessages(null);
        mediaSessionCompat.release();
        BusProvider.getInstance().unregister(localSubscribers);
    }

    /*
     * MediaBrowser implementation
     */
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        Timber.d("OnGetRoot: clientPackageName=%s; clientUid=%d, rootHints=%s", clientPackageName, clientUid, rootHints);
        // Every client, whatever its package or uid, gets the same root.
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentMediaId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
    }

    /*
     * Callback implementation
     */
    @Override
    public void onPlaybackStart() {
        // An active session receives media buttons and is shown to media controllers.
        if (!mediaSessionCompat.isActive()) {
            mediaSessionCompat.setActive(true);
        }

        delayedStopHandler.removeCallbacksAndMessages(null);
        // Cancels any pending stop and starts the service explicitly, so it keeps running as a
        // started service even if all bound clients disconnect.
        startService(new Intent(getApplicationContext(), MusicService.class));
    }

    @Override
    public void onPlaybackStop() {
        // Reset the delayed stop handler, so after STOP_DELAY it will be executed again,
        // potentially stopping the service.
        delayedStopHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
        // Leaves foreground state and removes its notification while the re-armed timer waits.
        stopForeground(true);
    }

    @Override
    public void onNotificationRequired() {
        mediaNotificationManager.startNotification();
    }

    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat newState) {
        mediaSessionCompat.setPlaybackState(newState);
    }

    /**
     * Static nested class holding the service weakly, so a queued stop message does not keep the
     * service object reachable. When the timer fires it skips the stop if something is playing and
     * otherwise stops the service; with no service or no playback object it does nothing.
     */
    private static class DelayedStopHandler extends Handler {
        private final WeakReference<MusicService> mWeakReference;

        private DelayedStopHandler(MusicService service) {
            mWeakReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService service = mWeakReference.get();
            if (service != null && service.playbackManager.getPlayback() != null) {
                if (service.playbackManager.getPlayback().isPlaying()) {
                    Timber.d("Ignoring delayed stop since the media player is in use.");
                    return;
                }
                Timber.d("Stopping service with delay handler.");
                service.stopSelf();
            }
        }
    }

    private class LocalSubscribers extends AbstractSubscribers {
        private final WeakReference<MusicService> mWeakReference;

        public LocalSubscribers(MusicService service) {
            mWeakReference = new WeakReference<>(service);
        }

        @Subscribe
        public void onStopMusic(StopMusicEvent event) {
            // The event must allow processing by MusicService and pass the content check with null
            // before it is removed from EventManager and acted on.
            if (event == null) return;
            if (!event.canBeProcessed(MusicService.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;

            EventManager.getInstance().removeEvent(event.getUuid());

            MusicService service = mWeakReference.get();
            // Requires only that a playback object exists; unlike the delayed stop there is no
            // isPlaying test, so the service stops even during playback.
            if (service != null && service.playbackManager.getPlayback() != null) {
                Timber.d("Stopping service on logout");
                service.stopSelf();
            }
        }
    }
}
