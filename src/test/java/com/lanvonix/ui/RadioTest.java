/*
 * Plays radio from the main screen's radio section and checks both the media session's state and
 * the data source handed to the platform player. ShadowMediaPlayer's create listener stores each
 * new player's shadow in the static player field, so assertPlaying reads the most recently created
 * one. The media info provider gives every source a 60000 ms duration and no preparation delay so
 * playback can start. The Config swaps in PlaybackTest's session service and controller shadows.
 */
package com.lanvonix.ui;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.PlaybackTest;
import com.lanvonix.ui.fragments.RadioFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer's radio list; a station's songs played, then a live station. */
@Config(shadows = {PlaybackTest.SessionService.class, PlaybackTest.PlainController.class})
public class RadioTest extends UiTest {

    private static ShadowMediaPlayer player;

    /** Waits until the main screen's controller plays the media id; checks the "device" player got the server's path. */
    private static void assertPlaying(MediaControllerCompat controller, String mediaId, String path) throws Exception {
        // Playing means both the metadata's media id matches and the state is STATE_PLAYING.
        until(() -> controller.getMetadata() != null && mediaId.equals(controller.getMetadata().getDescription().getMediaId())
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // The expected source is the API URL with "api/" replaced by the path, e.g. ending in
        // media/previews/1.mp3 for song 1.
        assertEquals(DataSource.toDataSource(SERVER.apiUrl().replace("api/", path)), player.getDataSource());
    }

    @Test
    public void aStationPlaysItsSongsAndALiveStationItsStream() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Set before main() so the players the app creates are recorded.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        MainActivity main = main();
        RecyclerView list = ((RadioFragment) section(main, RADIO)).getView().findViewById(R.id.rvPlaylist);
        until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(4, list.getAdapter().getItemCount()); // sort header and the three stations, A-Z
        assertEquals("Radio Pop", text(list, 3, R.id.tvPlaylistName));

        // Row 3, the station checked just above, queues its songs and starts the first, song 1.
        tap(list, 3);
        assertPlaying(main.getMediaControllerCompat(), "1", "media/previews/1.mp3");
        // The station queues ten songs, each marked as radio.
        assertEquals(10, MusicProvider.getInstance().getSongPlaylist().size());
        for (SongModel song : MusicProvider.getInstance().getSongPlaylist()) assertTrue(song.isRadio());

        tap(list, 1); // Lanvonix Live
        // A live station streams from media/radio/ rather than a song preview.
        assertPlaying(main.getMediaControllerCompat(), "12", "media/radio/12.mp3");
    }
}
