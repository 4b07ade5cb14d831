/*
 * Plays album 1 from its screen with a logged user, using the session-service and controller
 * shadows that PlaybackTest provides, then drives playback from the mini player, the full-screen
 * player, the current-playlist screen and the service's notification. Commands reach the music
 * service asynchronously, so each check waits on the playback state, extras or metadata reported
 * by a connected media controller instead of reading it at once. playAlbumFromItsScreen fills the
 * songs and album fields and must run before anything that reads them; musicService comes from
 * AppTest.
 */
package com.lanvonix.ui;

import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.adapters.PlaylistExpandableAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.PlaylistGroupModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.MusicService;
import com.lanvonix.player.PlaybackTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Playback from the screens: album play, mini player, full-screen player, current playlist, notification. */
@Config(shadows = {PlaybackTest.SessionService.class, PlaybackTest.PlainController.class})
public class PlayerScreensTest extends AppTest {

    // The album's songs in their play order, from PlaybackTest; the first entry is the song
    // playing after the play tap.
    private List<SongModel> songs;
    private AlbumDetailsActivity album;

    /** The screen, once its media controller has connected. */
    private static <T extends BaseActivity> T openConnected(Class<T> screen, Intent intent) throws Exception {
        T activity = open(screen, intent);
        // The controller connects asynchronously; until it does, getMediaControllerCompat returns
        // null and the helpers below would throw.
        until(() -> activity.getMediaControllerCompat() != null);
        return activity;
    }

    private static String current(BaseActivity screen) {
        // Media ids are song ids as strings, so skipping once from the first song gives "2".
        return screen.getMediaControllerCompat().getMetadata().getDescription().getMediaId();
    }

    private static PlaybackStateCompat state(BaseActivity screen) {
        return screen.getMediaControllerCompat().getPlaybackState();
    }

    /** A logged user opens album 1 and taps its play button. */
    private void playAlbumFromItsScreen() throws Exception {
        logIn();
        songs = PlaybackTest.albumSongs(1);
        album = openConnected(AlbumDetailsActivity.class,
                new Intent(app(), AlbumDetailsActivity.class).putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", 1));
        until(() -> album.findViewById(R.id.llSongsContainer).getVisibility() == View.VISIBLE);
        album.findViewById(R.id.ivPlayAlbum).performClick();
        // The state is null until the service first reports one, so it is checked before it is
        // read.
        until(() -> state(album) != null && state(album).getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void miniPlayerAndFullScreenPlayerControlPlayback() throws Exception {
        playAlbumFromItsScreen();
        View mini = album.getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView();
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals(songs.get(0).getName(), ((TextView) mini.findViewById(R.id.tvMiniPlayerTitle)).getText().toString());

        mini.performClick();
        // Clicking the mini player starts the full-screen player; the started intent is opened as
        // a connected screen.
        FullScreenPlayerActivity player = openConnected(FullScreenPlayerActivity.class, shadowOf(album).getNextStartedActivity());
        // The button toggles: the first click pauses and the second resumes.
        player.findViewById(R.id.llPlayPause).performClick();
        until(() -> state(player).getState() == PlaybackStateCompat.STATE_PAUSED);
        player.findViewById(R.id.llPlayPause).performClick();
        until(() -> state(player).getState() == PlaybackStateCompat.STATE_PLAYING);

        SeekBar seekBar = player.findViewById(R.id.seekbarSong);
        seekBar.setProgress(100000);
        // setProgress does not call onStopTrackingTouch, which is where the seek is sent, so the
        // callback is called by hand.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        until(() -> state(player).getPosition() >= 100000);

        player.findViewById(R.id.llSkipNext).performClick();
        // Next moves from song 1 to song 2, and previous comes back to song 1.
        until(() -> current(player).equals("2"));
        player.findViewById(R.id.llSkipPrev).performClick();
        until(() -> current(player).equals("1"));

        player.findViewById(R.id.llShuffle).performClick();
        until(() -> state(player).getExtras().getBoolean("shuffle"));
        player.findViewById(R.id.llRepeat).performClick(); // from REPEAT_ALL
        // One click from REPEAT_ALL sets the repeat extra to 0.
        until(() -> state(player).getExtras().getInt("repeat") == 0);

        CheckBox favorite = player.findViewById(R.id.cbToggleFavorite);
        favorite.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        favorite.performClick();
        until(() -> state(player).getExtras().getBoolean("favorite"));
        // The song being marked is song 1, so it becomes the server's first favourite.
        assertEquals(1, api().favoriteSongs(null, null, 10, 0).execute()
                .body().getObject().getData().getSongs().get(0).getId());
    }

    @Test
    public void currentPlaylistJumpsToASong() throws Exception {
        playAlbumFromItsScreen();
        CurrentPlaylistActivity playlist = openConnected(CurrentPlaylistActivity.class, new Intent(app(), CurrentPlaylistActivity.class));
        ExpandableListView list = playlist.findViewById(R.id.exlvPlaylist);
        PlaylistExpandableAdapter adapter = (PlaylistExpandableAdapter) list.getExpandableListAdapter();
        int next = adapter.getGroupPositionWithType(PlaylistGroupModel.Type.NEXT);
        // With song 1 playing, three songs are queued after it.
        assertEquals(3, adapter.getChildrenCount(next));

        // Child 1 of the upcoming group is song 3; clicking it jumps straight there.
        adapter.getChildView(next, 1, false, null, list).performClick();
        until(() -> current(playlist).equals("3"));
        // The adapter is fetched again instead of reusing the earlier reference.
        adapter = (PlaylistExpandableAdapter) list.getExpandableListAdapter();
        // After the jump the past group and the upcoming group each hold one song.
        assertEquals(1, adapter.getChildrenCount(adapter.getGroupPositionWithType(PlaylistGroupModel.Type.PAST)));
        assertEquals(1, adapter.getChildrenCount(adapter.getGroupPositionWithType(PlaylistGroupModel.Type.NEXT)));
    }

    @Test
    public void notificationMediaButtonsAndPauseCommand() throws Exception {
        playAlbumFromItsScreen();
        // The service's foreground notification shows the playing song, and tapping its body opens
        // the full-screen player.
        Notification notification = shadowOf(musicService).getLastForegroundNotification();
        assertEquals(songs.get(0).getName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(FullScreenPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Its actions are pause and next (no previous on the first song), sent as media buttons.
        assertEquals(2, notification.actions.length);
        // actions[1] is next; its saved intent is passed to onStartCommand as a start would
        // deliver it, and playback moves to song 2.
        musicService.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 1);
        until(() -> current(album).equals("2"));

        // The service also takes plain commands: ACTION_CMD with CMD_PAUSE in the CMD_NAME extra
        // pauses playback.
        musicService.onStartCommand(new Intent(app(), MusicService.class).setAction(MusicService.ACTION_CMD)
                .putExtra(MusicService.CMD_NAME, MusicService.CMD_PAUSE), 0, 2);
        until(() -> state(album).getState() == PlaybackStateCompat.STATE_PAUSED);
    }
}
