/*
 * Keeps the playback notification in step with MusicService's media session. A
 * MediaControllerCompat on the session token supplies metadata and state. startNotification builds
 * the notification and posts it, as the foreground notification while playing. A metadata callback
 * reposts it during playback. The constructor registers that callback and, on Android O and later,
 * creates a low-importance channel; after stopNotification, metadata changes no longer repost
 * anything.
 */
package com.lanvonix.player.mediautils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanvonix.R;
import com.lanvonix.player.MusicService;
import com.lanvonix.ui.FullScreenPlayerActivity;
import com.lanvonix.utils.Constants;

/**
 * The playback notification: song, artist and art, previous / play-pause / next actions, and a
 * tap that opens the full screen player.
 */
public class MediaNotificationManager {

    /**
     * The channel id is used both to create the channel and to build each notification.
     * NOTIFICATION_ID is shared by startForeground, notify and cancel, so all three act on the
     * same notification.
     */
    private static final String CHANNEL_ID = "com.lanvonix.PLAYBACK";
    private static final int NOTIFICATION_ID = 412;

    private final MusicService service;
    private final MediaControllerCompat controller;
    private final NotificationManagerCompat notificationManager;

    /**
     * The art arrives after the song starts, as a second metadata change; the notification is
     * refreshed with it while playing.
     */
    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            PlaybackStateCompat state = controller.getPlaybackState();
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                startNotification();
            }
        }
    };

    public MediaNotificationManager(MusicService service) throws RemoteException {
        this.service = service;
        controller = new MediaControllerCompat(service, service.getSessionToken());
        notificationManager = NotificationManagerCompat.from(service);

        // Notification channels exist only from API 26 on. Creating a channel again with an
        // existing id updates it instead of adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        controller.registerCallback(callback);
    }

    /**
     * Posts the notification for the session's current metadata and state, if both exist.
     */
    public void startNotification() {
        MediaMetadataCompat metadata = controller.getMetadata();
        PlaybackStateCompat state = controller.getPlaybackState();
        if (metadata == null || state == null) {
            return;
        }
        Notification notification = createNotification(metadata.getDescription(), state);
        // Only playing keeps the service in the foreground; MusicService leaves it on a stop or pause.
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            // When not playing, the notification is posted normally; setOngoing is false then, so
            // the user can dismiss it.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void stopNotification() {
        // Unregistering first keeps a late metadata change from reposting the notification after
        // it is cancelled.
        controller.unregisterCallback(callback);
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private Notification createNotification(MediaDescriptionCompat description, PlaybackStateCompat state) {
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);

        // actions counts the buttons added, so the compact view shows all of them. For example,
        // with previous and next both allowed there are 3 actions and compact indices {0, 1, 2};
        // with neither, only play/pause shows, at index 0.
        int actions = 0;
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(android.R.drawable.ic_media_previous, "Previous", mediaButtonIntent(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
            actions++;
        }
        // Exactly one of pause or play is always added, matching the state, so actions is at least
        // 1.
        if (playing) {
            builder.addAction(android.R.drawable.ic_media_pause, "Pause", mediaButtonIntent(PlaybackStateCompat.ACTION_PAUSE));
        } else {
            builder.addAction(android.R.drawable.ic_media_play, "Play", mediaButtonIntent(PlaybackStateCompat.ACTION_PLAY));
        }
        actions++;
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(android.R.drawable.ic_media_next, "Next", mediaButtonIntent(PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
            actions++;
        }
        int[] compactActions = new int[actions];
        for (int i = 0; i < actions; i++) {
            compactActions[i] = i;
        }

        Intent intent = new Intent(service, FullScreenPlayerActivity.class);
        // SINGLE_TOP reuses the player screen if it is already on top instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.EXTRA_CURRENT_MEDIA_DESCRIPTION, description);

        // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild replaces the extras of the
        // same pending intent, so a tap carries the latest description. FLAG_IMMUTABLE sets the
        // mutability that newer Android versions demand.
        return builder
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(compactActions)
                        .setMediaSession(service.getSessionToken()))
                .setSmallIcon(R.drawable.ic_notification_small_vector)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(service, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap())
                .build();
    }

    /**
     * A media button press sent to MusicService, which hands it to the session.
     */
    private PendingIntent mediaButtonIntent(long action) {
        // Converts the PlaybackStateCompat action to its media key code, for example
        // ACTION_SKIP_TO_NEXT to KEYCODE_MEDIA_NEXT.
        int keyCode = PlaybackStateCompat.toKeyCode(action);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null, service, MusicService.class);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Using the key code as the request code gives each button its own PendingIntent.
        // Otherwise the buttons, whose intents differ only in extras, would share one.
        return PendingIntent.getService(service, keyCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
