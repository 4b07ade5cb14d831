/*
 * Drives the album and artist screens the way a new account sees them from the main screen, and
 * checks what they show against the test server's data. One test opens an album from the
 * recommendations pager. Another stores a download of an album the server no longer returns, and
 * checks that the page shows it only once the stored row is marked bought. The last test opens an
 * artist from the top lists and checks its "see all" screens before and after sorting newest
 * first.
 */
package com.lanvonix.ui;

import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanvonix.R;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The album page, the artist page and its songs and albums screens. */
public class AlbumArtistTest extends UiTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void albumPageShowsSongsPhotosAndDetails() throws Exception {
        MainActivity main = main();
        ViewGroup genres = main.findViewById(R.id.llMusicGenresContainer);
        // Waits for the four genre rows, which show that the home screen's data has arrived,
        // before it taps the first recommendation.
        until(() -> genres.getChildCount() == 4);
        ((ViewPager) main.findViewById(R.id.vpRecommendations)).findViewWithTag("recommendationItem0").performClick();
        AlbumDetailsActivity album = (AlbumDetailsActivity) started();
        until(() -> album.findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        assertEquals("Neon", text(album, R.id.tvName));
        assertEquals("Echo Delta", text(album, R.id.tvArtistName));
        // There are three songs, and the third one's name is read from its row at adapter position
        // 2.
        assertEquals(3, count(album, R.id.rvSongsList));
        assertEquals("Pixeli", text(album.findViewById(R.id.rvSongsList), 2, R.id.tvName));
        assertEquals(1, ((ViewPager) album.findViewById(R.id.vpPhotoGallery)).getAdapter().getCount());
        assertEquals("Pop", text(album, R.id.tvGenre));
        assertEquals("Synthpop", text(album, R.id.tvStyle));
        assertEquals("2023", text(album, R.id.tvReleaseYear));
    }

    /**
     * Files album 1's songs, as downloaded by the user, under an album the server no longer has
     * (99): the rows the download stores, and files for all songs but the last.
     */
    private static void storeDownloadOfAGoneAlbum() throws Exception {
        // The logged-in user's hash is both the owner of the stored rows and the name of the files
        // folder.
        UserModel user = logIn();
        AlbumModel album = api().albumDetails(1).execute().body().getObject().getAlbum();
        DownloadedAlbumModel row = album.toDownloadedAlbumModel(app());
        // Renumbering the row to 99 makes it an album the server does not know, while its songs
        // stay album 1's.
        row.setAlbumId(99);
        DatabaseUtils.createOrUpdateDownloadedAlbum(app(), row);
        File dir = new File(FileProviderUtils.getFilesDirPath(app(), user.getHash()));
        dir.mkdirs();
        for (SongModel song : album.getSongs()) {
            DatabaseUtils.createOrUpdateDownloadedSong(app(), new DownloadedSongModel.Builder().songId(song.getId())
                    .userHash(user.getHash()).name(song.getName()).url(song.getUrl()).albumId(99).build());
            // Song 4 gets no file, so it stands for a song whose download never finished; each of
            // the other files holds a single byte.
            if (song.getId() != 4) Files.write(new File(dir, String.valueOf(song.getId())).toPath(), new byte[]{1});
        }
    }

    @Test
    public void albumTheServerDoesNotSendFallsBackToItsDownloadOnlyWhenBought() throws Exception {
        storeDownloadOfAGoneAlbum();
        Intent intent = new Intent().putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", 99);
        AlbumDetailsActivity album = open(AlbumDetailsActivity.class, intent);
        // While the album is not bought, the stored download is not used: the page reports the
        // album missing and keeps its content hidden.
        until(() -> dialogMessage() != null);
        assertEquals("Albumul nu există.", dialogMessage());
        assertEquals(View.GONE, album.findViewById(R.id.rlMainContainer).getVisibility());
        close(album);

        // Once bought (the purchase marks the stored album), the download stands in for it.
        DownloadedAlbumModel row = DatabaseUtils.getUserDownloadedAlbumByAlbumId(app(), 99);
        // The value 1 marks the stored album as bought, and the row is saved back so that the
        // reopened page reads the new value.
        row.setIsPurchased(1);
        DatabaseUtils.createOrUpdateDownloadedAlbum(app(), row);
        AlbumDetailsActivity bought = open(AlbumDetailsActivity.class, intent);
        until(() -> bought.findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        assertEquals("Lumini de oraș", text(bought, R.id.tvName));
        assertEquals(3, count(bought, R.id.rvSongsList)); // the song without a file is left out
    }

    @Test
    public void artistPageAndItsSortedSongsAndAlbums() throws Exception {
        MainActivity main = main();
        until(() -> count(main, R.id.rvArtistsList) > 1);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        tap(main.findViewById(R.id.rvArtistsList), 0);
        ArtistDetailsActivity artist = (ArtistDetailsActivity) started();
        until(() -> artist.findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        assertEquals("Luna Verde", text(artist, R.id.tvName));
        assertEquals(6, count(artist, R.id.rvSongsList)); // top 5 and "see all"
        // A-Z first, then newest first, as the list's sort spinner asks.
        assertSeeAll(artist, 0, R.id.rvSongsList, R.id.tvSongName, 9, "Lumini de oraș", "Soare la mare");
        // The albums tab has three rows: the sort header and two albums, listed first by name and
        // then by newest.
        assertSeeAll(artist, 1, R.id.rvAlbumsList, R.id.tvName, 3, "Lumini de oraș", "Vară târzie");
    }

    /** Opens the artist page tab's "see all" screen; checks its rows (a sort header and the items) and first item before and after the newest-first sort. */
    private static void assertSeeAll(ArtistDetailsActivity artist, int tab, int listId, int nameId, int rows,
                                     String first, String newest) throws Exception {
        ((TabLayout) artist.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Runs the tab change so that the tab's list is shown before its footer is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tapFooter(artist.findViewById(listId));
        // The "see all" screen opened by the footer tap holds a list with the same id.
        RecyclerView list = started().findViewById(listId);
        until(() -> list.getVisibility() == View.VISIBLE);
        // The count includes the sort header at row 0, so the first item's name is read at
        // position 1.
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(first, text(list, 1, nameId));
        // Choosing item 3 of the header's spinner reloads the list, so the wait below needs the
        // list visible again and back to the same count.
        pick(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sSort), 3);
        until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == rows);
        assertEquals(newest, text(list, 1, nameId));
    }
}
