/*
 * Tests that downloaded songs and albums are stored, read and deleted only under the logged-in
 * user's hash. saveDownload logs the seeded user in, fetches album 1 from the stub server and
 * saves it with its first song. The first test adds a row for another hash and checks that reads,
 * counts and deletes skip that row. The second starts the loading screen and checks that the
 * purchase flags it rechecks with the server end up cleared.
 */
package com.lanvonix.db;

import com.lanvonix.AppTest;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.ui.LoadingActivity;
import com.lanvonix.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Downloaded songs and albums kept per user hash, as the download screens and the loading screen use them. */
public class DownloadedMusicTest extends AppTest {

    /**
     * Filled by saveDownload and read by the tests.
     */
    private AlbumModel album;
    private SongModel song;

    /** Logs in and saves album 1 and its first song as downloaded, as AlbumDetailsActivity does when a song finishes. */
    private void saveDownload(int isPurchased) throws Exception {
        // The downloads are keyed to the logged-in user, so the user is logged in before anything
        // is saved.
        logIn();
        album = api().albumDetails(1).execute().body().getObject().getAlbum();
        song = album.getSongs().get(0);
        DownloadedSongModel ds = song.toDownloadedSongModel(app());
        ds.setIsPurchased(isPurchased);
        DownloadedAlbumModel da = album.toDownloadedAlbumModel(app());
        da.setIsPurchased(isPurchased);
        // Each record is saved twice, so the later count of 1 also shows that saving again updates
        // the row instead of adding a second one.
        DatabaseUtils.createOrUpdateDownloadedSong(app(), ds);
        DatabaseUtils.createOrUpdateDownloadedSong(app(), ds);
        DatabaseUtils.createOrUpdateDownloadedAlbum(app(), da);
        DatabaseUtils.createOrUpdateDownloadedAlbum(app(), da);
    }

    @Test
    public void downloadIsSavedReadAndDeletedForTheLoggedUserHashOnly() throws Exception {
        saveDownload(0);
        DatabaseHelper db = DatabaseManager.getInstance(app()).getHelper();
        // A row with another user hash that should never appear in the logged user's reads.
        db.getDownloadedSongDao().create(new DownloadedSongModel.Builder().songId(song.getId()).userHash("other").build());

        // One row, not two, although the song was saved twice and the other hash's row shares its
        // id.
        assertEquals(1, DatabaseUtils.getUserDownloadedSongsBySongId(app(), song.getId()).size());
        assertEquals(1, DatabaseUtils.getUserDownloadedAlbumsByAlbumId(app(), 1).size());
        SongModel stored = DatabaseUtils.getUserDownloadedSongBySongId(app(), song.getId()).toSongModel();
        assertEquals(song.getName(), stored.getName());
        assertEquals(song.getUrl(), stored.getUrl());
        AlbumModel storedAlbum = DatabaseUtils.getUserDownloadedAlbumByAlbumId(app(), 1).toAlbumModel();
        assertEquals(album.getName(), storedAlbum.getName());
        assertEquals(album.getArtistId(), storedAlbum.getArtistId());
        assertEquals(album.getImages(), storedAlbum.getImages());
        // An album without images reads back with none, as the offline album screen's gallery expects.
        DownloadedAlbumModel noImages = album.toDownloadedAlbumModel(app());
        noImages.setImages(new ArrayList<>());
        DatabaseUtils.createOrUpdateDownloadedAlbum(app(), noImages);
        assertEquals(0, DatabaseUtils.getUserDownloadedAlbumByAlbumId(app(), 1).getImages().size());

        // Each delete reports true because a row of the logged user was found and removed.
        assertTrue(DatabaseUtils.deleteUserDownloadedSongBySongId(app(), song.getId()));
        assertTrue(DatabaseUtils.deleteUserDownloadedAlbumByAlbumId(app(), 1));
        assertNull(DatabaseUtils.getUserDownloadedSongBySongId(app(), song.getId()));
        assertNull(DatabaseUtils.getUserDownloadedAlbumByAlbumId(app(), 1));
        // Only the row with the other hash survives the delete.
        assertEquals(1, db.getDownloadedSongDao().countOf());
    }

    /** The loading screen asks which downloads are bought; the seeded user owns none, so the flags are cleared. */
    @Test
    public void loadingScreenClearsIsPurchasedOfDownloadsTheServerDoesNotConfirm() throws Exception {
        // Saved with the purchased flag set, so the loading screen has a flag to clear.
        saveDownload(1);
        assertTrue(DatabaseUtils.getUserDownloadedSongBySongId(app(), song.getId()).toSongModel().isPurchased());

        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Waiting until the main screen opens lets the loading screen finish its purchase check
        // first.
        assertEquals(MainActivity.class, nextActivity(20000).getClass());

        assertFalse(DatabaseUtils.getUserDownloadedSongBySongId(app(), song.getId()).toSongModel().isPurchased());
        assertFalse(DatabaseUtils.getUserDownloadedAlbumByAlbumId(app(), 1).toAlbumModel().isPurchased());
    }
}
