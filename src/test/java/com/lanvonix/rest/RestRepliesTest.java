/*
 * Checks that the app's REST interface turns server replies into album and playlist models: an
 * album's details, the radio list's types and stream URL, and a newly created user playlist.
 */
package com.lanvonix.rest;

import com.lanvonix.AppTest;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.PlaylistModel;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Server replies read by RestClient's own Gson into the app's models. */
public class RestRepliesTest extends AppTest {

    @Test
    public void albumAndPlaylistRepliesAreParsed() throws Exception {
        logIn();
        ApiService api = api();

        // Album 9 is a compilation, so it carries no artist id, and its first song is id 29.
        AlbumModel album = api.albumDetails(9).execute().body().getObject().getAlbum();
        assertEquals("Hituri de vară 2023", album.getName());
        assertTrue(album.isCompilation());
        assertNull(album.getArtistId());
        assertEquals(4, album.getSongs().size());
        assertEquals(29, album.getSongs().get(0).getId());

        List<PlaylistModel> radios = api.radioList(0, 10, null, null).execute().body().getObject().getRadioList();
        assertEquals(PlaylistModel.Type.RADIO, radios.get(0).getType());
        // The last radio in the list is the live one, and its song form points at its stream file.
        PlaylistModel live = radios.get(radios.size() - 1);
        assertEquals(PlaylistModel.Type.LIVE_RADIO, live.getType());
        assertTrue(live.toSongModel().getUrl().endsWith("/media/radio/12.mp3"));

        // A playlist the user adds comes back typed USER, under the name that was sent.
        PlaylistModel own = api.addUserPlaylist("Seara").execute().body().getObject();
        assertEquals(PlaylistModel.Type.USER, own.getType());
        assertEquals("Seara", own.getName());
    }
}
