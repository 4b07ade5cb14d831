/*
 * Drives MusicService's media session through a MediaControllerCompat. The tests cover play,
 * pause, resume, skipping, the repeat and shuffle modes, a stream that is still preparing, and a
 * downloaded song played from its decrypted copy. Robolectric has no system media session service,
 * so the SessionService shadow and the proxy-based Record stand in for it. Session set calls are
 * stored and forwarded to registered controller callbacks, and controller commands become calls on
 * the session callback. ShadowMediaPlayer is told each song URL's duration, and a create listener
 * keeps the latest player so tests can inspect its source, position and playing state.
 */
package com.lanvonix.player;

import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.lanvonix.AppTest;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.utils.SongHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.ixnenia.filedownloader.utils.crypto.DefaultCryptographyManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback through MusicService's session and PlaybackManager, with songs from the server stand-in. */
@Config(shadows = {PlaybackTest.SessionService.class, PlaybackTest.PlainController.class})
public class PlaybackTest extends AppTest {

    /**
     * The device's media session service (in system_server, which Robolectric lacks): it hands a
     * controller's commands to the session's callback, and the session's metadata and state to
     * every registered controller.
     */
    @Implements(MediaSessionManager.class)
    public static class SessionService extends ShadowMediaSessionManager {
        /**
         * Each new session gets its own Record; the ISession proxy returned here and that record's
         * controller proxy both route through its invoke.
         */
        @Implementation
        protected ISession createSession(MediaSession.CallbackStub cb, String tag, Bundle info) {
            return new Record(cb).session;
        }
    }

    /** Leaves MediaController its own code, talking to the record above. */
    @Implements(MediaController.class)
    public static class PlainController {
    }

    /** One session as the service keeps it: its callback, its last values and its controllers' callbacks. */
    static class Record implements InvocationHandler {
        /**
         * The session's callback, which receives every controller command the record translates.
         */
        final ISessionCallback cb;
        /**
         * The last value passed to each session setter, keyed by the name after set (for example
         * Metadata or PlaybackState), and read back by the controller's matching getter.
         */
        final Map<String, Object> values = new HashMap<>();
        /**
         * Controller callbacks registered through the controller proxy; each one is told of every
         * later session change.
         */
        final List<ISessionControllerCallback> listeners = new ArrayList<>();
        /**
         * One Binder, returned by asBinder on both proxies and by getBinderForSetQueue.
         */
        final Binder binder = new Binder();
        /**
         * Both proxies are made in field initializers, with this record as their handler. They are
         * first called only after createSession returns, by which time the constructor has set cb.
         */
        final ISession session = proxy(ISession.class);
        final ISessionController controller = proxy(ISessionController.class);

        Record(ISessionCallback cb) {
            this.cb = cb;
        }

        /**
         * Creates a JDK dynamic proxy for the one interface, so every method call on it lands in
         * invoke below.
         */
        private <T> T proxy(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
            // Dispatch is by method name and by which proxy was called, and the return type
            // decides the default result.
            String name = m.getName();
            Class<?> type = m.getReturnType();
            if (name.equals("asBinder") || name.equals("getBinderForSetQueue")) { // the queue is not passed on
                return binder;
            } else if (name.equals("getController")) {
                return controller;
            } else if (name.equals("registerCallback")) {
                // For registerCallback, the controller callback is the second argument.
                listeners.add((ISessionControllerCallback) a[1]);
            } else if (name.equals("unregisterCallback")) {
                // Matches listeners by their asBinder identity rather than by object equality.
                listeners.removeIf(l -> l.asBinder() == ((ISessionControllerCallback) a[0]).asBinder());
            } else if (proxy == session && name.startsWith("set")) { // setMetadata -> onMetadataChanged, ...
                // For example, setPlaybackState(s) stores s under PlaybackState and calls
                // onPlaybackStateChanged(s) on each listener. Iterating a copy lets a listener
                // register or unregister during the call without breaking the loop.
                values.put(name.substring(3), a[0]);
                for (ISessionControllerCallback l : new ArrayList<>(listeners)) {
                    call(l, "on" + name.substring(3) + "Changed", a[0]);
                }
            } else if (proxy == controller && name.startsWith("get")) {
                Object value = values.get(name.substring(3));
                // Unset values return null, except for primitive return types: a long getter gives
                // 0L and any other primitive gives int 0. For example, a long getter called before
                // its matching set returns 0L.
                return value != null || !type.isPrimitive() ? value : type == long.class ? 0L : 0;
            } else if (proxy == controller && name.equals("sendMediaButton")) {
                // Wraps the KeyEvent, the second argument, in an ACTION_MEDIA_BUTTON intent, and
                // passes the first argument with a zero pid and uid. The result tells whether the
                // callback had that method.
                return call(cb, "onMediaButtonFromController", a[0], 0, 0,
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) a[1]));
            } else if (proxy == controller) { // play(pkg) -> onPlay(pkg, pid, uid), sendCustomAction -> onCustomAction, ...
                // skipToQueueItem maps to onSkipToTrack; other names lose a leading send, so
                // sendCustomAction becomes onCustomAction and pause becomes onPause.
                String on = name.equals("skipToQueueItem") ? "SkipToTrack" : name.replaceFirst("^send", "");
                // The callback gets the caller's first argument, then pid and uid (both 0), then
                // the rest. So play(pkg) becomes onPlay(pkg, 0, 0), and a call with (p, x) becomes
                // (p, 0, 0, x).
                Object[] args = new Object[a.length + 2];
                args[0] = a[0];
                args[1] = args[2] = 0;
                System.arraycopy(a, 1, args, 3, a.length - 1);
                call(cb, "on" + Character.toUpperCase(on.charAt(0)) + on.substring(1), args);
            }
            // Calls not answered above, including registerCallback and the session setters, return
            // false when the return type is boolean and null otherwise.
            return type == boolean.class ? (Object) false : null;
        }

        /** Calls the method of that name; true if there is one. */
        private static boolean call(Object target, String name, Object... args) throws Exception {
            // Takes the first public method with that name, whatever its parameters, so the args
            // must fit it or invoke throws. It returns false when there is no such method, and in
            // that case a translated command is simply dropped.
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name)) {
                    m.invoke(target, args);
                    return true;
                }
            }
            return false;
        }
    }

    /** The player LocalPlayback made last. */
    private static ShadowMediaPlayer player;

    /** The songs of an album as AlbumDetailsActivity gets them; the "device" player knows each URL. */
    public static ArrayList<SongModel> albumSongs(int albumId) throws Exception {
        // Installed before playback starts, so the player LocalPlayback creates is captured.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        ArrayList<SongModel> songs = new ArrayList<>(api().albumDetails(albumId)
                .execute().body().getObject().getAlbum().getSongs());
        for (SongModel song : songs) {
            // Each URL gets a known duration, so the shadow player can prepare that data source.
            known(song.getUrl(), song.getDuration());
        }
        return songs;
    }

    private static void known(String source, int seconds) {
        // MediaInfo takes the duration in milliseconds and a preparation delay, here 0; for
        // example, a 200 s song is known as 200000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /** As AlbumDetailsActivity.playAlbum: the album becomes the playlist and its first song plays. */
    private MediaControllerCompat playAlbum(List<SongModel> songs) {
        // A new controller bound to the running MusicService session; its commands reach the
        // session callback through the Record above.
        MediaControllerCompat controller = new MediaControllerCompat(app(), musicService.getSessionToken());
        // A copy of the songs becomes the provider's playlist before the first song is asked for.
        MusicProvider.getInstance().setSongPlaylist(new ArrayList<>(songs));
        SongHelper.playThisSongAndResetHistory(songs.get(0), controller);
        // Runs the queued session and player work, so the first song is playing when this returns.
        idle();
        return controller;
    }

    private static String current(MediaControllerCompat controller) {
        // The media id of the current metadata, which the tests compare against song ids as
        // strings.
        return controller.getMetadata().getDescription().getMediaId();
    }

    private static int state(MediaControllerCompat controller) {
        return controller.getPlaybackState().getState();
    }

    /** Lets the current song play to its end. */
    private static void finishSong(MediaControllerCompat controller) {
        long duration = controller.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        // Advances the main looper clock just past the song's length (for example 180000 ms plus
        // 10), so the player's completion fires and the next song, the repeat or the stop is
        // applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration + 10));
    }

    @Test
    public void playsPausesResumesAndSkipsAnAlbum() throws Exception {
        logIn();
        List<SongModel> songs = albumSongs(1);
        MediaControllerCompat controller = playAlbum(songs);
        assertEquals("1", current(controller));
        assertEquals(DataSource.toDataSource(songs.get(0).getUrl()), player.getDataSource());
        assertTrue(player.isReallyPlaying());

        // Plays for one second of looper time before pausing, which gives the position checked
        // after resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.getTransportControls().pause();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(controller));
        assertFalse(player.isReallyPlaying());
        controller.getTransportControls().play();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(controller));
        // Resumed where it was paused, not from the start (the paused clock may have moved a few ms).
        assertTrue(player.getCurrentPositionRaw() >= 1000 && player.getCurrentPositionRaw() < 1100);

        controller.getTransportControls().skipToNext();
        idle();
        // skipToNext moves to the second album song and loads its URL into the player.
        assertEquals("2", current(controller));
        assertEquals(DataSource.toDataSource(songs.get(1).getUrl()), player.getDataSource());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(controller));
    }

    @Test
    public void pausingAndResumingAStreamThatIsStillPreparingEndsPlaying() throws Exception {
        logIn();
        List<SongModel> songs = albumSongs(1);
        // Registers the first song again with a 500 ms preparation delay, in place of the earlier
        // 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.get(0).getUrl()),
                new ShadowMediaPlayer.MediaInfo(songs.get(0).getDuration() * 1000, 500)); // prepared after 500 ms
        // As on a device, a call the player's state does not allow (start while preparing) ends in its error.
        ShadowMediaPlayer.setCreateListener((mp, shadow) ->
                (player = shadow).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Playing starts preparation, so the pause and play that follow both arrive while the
        // stream is still preparing.
        MediaControllerCompat controller = playAlbum(songs);
        controller.getTransportControls().pause();
        idle();
        controller.getTransportControls().play();
        idle();
        // 600 ms passes the 500 ms preparation, after which the stream must be playing, not paused
        // or in error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(controller));
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void repeatAndShuffleRulesAtTheEndOfTheQueue() throws Exception {
        logIn();
        MediaControllerCompat controller = playAlbum(albumSongs(1));
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();

        // REPEAT_ALL (the start mode): the last song is followed by the first.
        controls.skipToQueueItem(3);
        idle();
        assertEquals("4", current(controller));
        finishSong(controller);
        assertEquals("1", current(controller));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(controller));

        // NO_REPEAT: playback stops after the last song.
        controls.sendCustomAction(PlaybackManager.CUSTOM_ACTION_REPEAT, null);
        controls.skipToQueueItem(3);
        idle();
        finishSong(controller);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state(controller));
        assertEquals(PlaybackManager.NO_REPEAT, controller.getPlaybackState().getExtras().getInt("repeat"));

        // REPEAT_SONG: the song starts again.
        controls.sendCustomAction(PlaybackManager.CUSTOM_ACTION_REPEAT, null);
        controls.play();
        idle();
        finishSong(controller);
        assertEquals("4", current(controller));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(controller));

        // Shuffle (under NO_REPEAT): every song once, then a new shuffle goes on.
        controls.sendCustomAction(PlaybackManager.CUSTOM_ACTION_REPEAT, null);
        controls.sendCustomAction(PlaybackManager.CUSTOM_ACTION_REPEAT, null);
        controls.sendCustomAction(PlaybackManager.CUSTOM_ACTION_SHUFFLE, null);
        idle();
        Set<String> played = new HashSet<>();
        played.add(current(controller));
        // The starting song plus three skips makes four songs, and the set must hold all four
        // album ids, so no song repeats within one shuffle round.
        for (int i = 0; i < 3; i++) {
            controls.skipToNext();
            idle();
            played.add(current(controller));
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4")), played);
        // A fifth skip goes past the end of the round, yet playback continues with shuffle still
        // on, even under NO_REPEAT.
        controls.skipToNext();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(controller));
        assertTrue(controller.getPlaybackState().getExtras().getBoolean("shuffle"));
    }

    @Test
    public void playsADownloadedSongFromItsDecryptedFile() throws Exception {
        UserModel user = logIn();
        List<SongModel> songs = albumSongs(1);
        SongModel song = songs.get(0);
        // Marks the first song as downloaded, so playback uses its local file rather than the URL,
        // as the data source check below shows.
        DatabaseUtils.createOrUpdateDownloadedSong(app(), song.toDownloadedSongModel(app()));
        // The same layout the downloader uses: music/<user hash>/<song id> under the files dir,
        // stored encrypted.
        File file = new File(app().getFilesDir(), "music/" + user.getHash() + "/" + song.getId());
        file.getParentFile().mkdirs();
        byte[] audio = "RIFF....WAVEfmt tone".getBytes("UTF-8");
        Files.write(file.toPath(), new DefaultCryptographyManager().encrypt(audio));
        // The decrypted copy is expected in the cache dir under this name; it is registered with
        // the shadow player so that it can be prepared.
        File clear = new File(app().getCacheDir(), "playing_song");
        known(clear.getAbsolutePath(), song.getDuration());

        MediaControllerCompat controller = playAlbum(songs);
        assertEquals(DataSource.toDataSource(clear.getAbsolutePath()), player.getDataSource());
        // The cache copy holds exactly the original bytes, so playback decrypted the stored file
        // rather than playing it as is.
        assertArrayEquals(audio, Files.readAllBytes(clear.toPath()));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(controller));
    }
}
