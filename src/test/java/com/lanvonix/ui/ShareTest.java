package com.lanvonix.ui;

import android.app.Activity;
import android.content.Intent;

import com.lanvonix.R;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.player.MusicProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Share an album, an artist, a playlist and a song from their screens. */
public class ShareTest extends AccountScreens {

    /** Taps the screen's share button once its content has come; returns the text sent through the chooser. */
    private static String shared(Activity screen, int share) throws Exception {
        until(() -> {
            click(screen, share);
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String page(String kind, int id) {
        return SERVER.apiUrl().replace("api/", "share/" + kind + "/" + id);
    }

    @Test
    public void sharesAnAlbumAnArtistAPlaylistAndASong() throws Exception {
        main();
        Activity album = open(AlbumDetailsActivity.class, new Intent(app(), AlbumDetailsActivity.class).putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", 1));
        assertEquals("Ascultă albumul „Lumini de oraș” de Luna Verde pe Lanvonix\n" + page("album", 1), shared(album, R.id.ivShare));

        Activity artist = open(ArtistDetailsActivity.class, new Intent(app(), ArtistDetailsActivity.class).putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", 3));
        assertEquals("Ascultă Cetatea de Fum pe Lanvonix\n" + page("artist", 3), shared(artist, R.id.ivShare));

        PlaylistModel recommended = api().recommendedPlaylists(0, 1, null, null)
                .execute().body().getObject().getPlaylists().get(0);
        Activity playlist = open(PlaylistDetailsActivity.class, new Intent(app(), PlaylistDetailsActivity.class).putExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST", recommended));
        assertEquals("Ascultă playlistul „Dimineți liniștite” pe Lanvonix\n" + page("playlist", 1), shared(playlist, R.id.ivShare));

        // The song playing: the album's play button makes the album the playlist, and the mini player
        // opens the full-screen player with the playing song's description (the session's metadata,
        // which the device's session service would carry; Robolectric has none).
        click(album, R.id.ivPlayAlbum);
        Activity fullScreen = open(FullScreenPlayerActivity.class, new Intent(app(), FullScreenPlayerActivity.class)
                .putExtra("com.lanvonix.CURRENT_MEDIA_DESCRIPTION", MusicProvider.getInstance().getCurrentSongFromPlaylist("1").initMediaMetadataCompat().getDescription()));
        assertEquals("Ascultă „Lumini de oraș” de Luna Verde pe Lanvonix\n" + page("song", 1), shared(fullScreen, R.id.llShare));
    }
}
