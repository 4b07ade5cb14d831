/*
 * Checks favourites through the screens against the server, each test starting with a newly
 * registered user. Detail screens toggle their favourite box, and the test compares the box with
 * the flag the server reports for the same item. The favourites and purchased sections of the main
 * screen are read through their list fragments. In these lists row 0 is the sort header, and an
 * empty list shows a single placeholder row. Favourites are seeded through the API before the main
 * screen opens, so its first load already includes them.
 */
package com.lanvonix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.ui.fragments.FavoriteAlbumsFragment;
import com.lanvonix.ui.fragments.FavoriteArtistsFragment;
import com.lanvonix.ui.fragments.FavoritePlaylistsFragment;
import com.lanvonix.ui.fragments.FavoriteSongsFragment;
import com.lanvonix.ui.fragments.PurchasedAlbumsFragment;
import com.lanvonix.ui.fragments.PurchasedSongsFragment;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Marking favourites, the favourites lists, the purchased lists; each for a user who has just registered. */
public class FavouritesTest extends UiTest {

    /** Taps the screen's favourite box twice; after each reply the server tells the new state in its next reply. */
    private static void markAndUnmark(Activity screen, List<Object> bus, Callable<Integer> isFavorite) throws Exception {
        // The container turns visible once the details have loaded; waiting for it means the tap
        // reaches a box that belongs to a loaded item.
        until(() -> screen.findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        // The first pass marks the item (expected 1) and the second unmarks it (expected 0), so
        // each item ends as it began.
        for (int expected : new int[]{1, 0}) {
            // The bus is cleared before every tap, so awaitEvent sees only the reply to this tap
            // and not the one left from the previous pass.
            bus.clear();
            touchToggle(screen.findViewById(R.id.cbToggleFavorite));
            awaitEvent(bus, AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent.class);
            assertEquals(expected == 1, ((CheckBox) screen.findViewById(R.id.cbToggleFavorite)).isChecked());
            // isFavorite asks the server again, so this checks what is stored, not just the box.
            assertEquals(expected, (int) isFavorite.call());
        }
    }

    @Test
    public void albumArtistAndPlaylistAreMarkedAndUnmarked() throws Exception {
        logInNewUser();
        // One bus list serves all three screens; markAndUnmark clears it before each tap.
        List<Object> bus = watchBus();
        markAndUnmark(open(AlbumDetailsActivity.class, new Intent().putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", 2)), bus,
                () -> api().albumDetails(2).execute().body().getObject().getAlbum().getIsFavorite());
        markAndUnmark(open(ArtistDetailsActivity.class, new Intent().putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", 4)), bus,
                () -> api().artistDetails(4).execute().body().getObject().getArtist().getIsFavorite());
        // The playlist screen takes a whole playlist model rather than an id, so the first
        // recommended playlist is fetched first; the check repeats the same query to read its
        // flag.
        PlaylistModel rock = api().recommendedPlaylists(0, 10, "name", "desc").execute().body().getObject().getPlaylists().get(0);
        markAndUnmark(open(PlaylistDetailsActivity.class, new Intent().putExtra("com.lanvonix.INTENT_EXTRA_PLAYLIST", rock)), bus,
                () -> api().recommendedPlaylists(0, 10, "name", "desc").execute().body().getObject().getPlaylists().get(0).getIsFavorite());
    }

    @Test
    public void favouritesListsShowWhatIsMarkedAndDropAnUnmarkedSong() throws Exception {
        logInNewUser();
        api().addFavoriteSong(3).execute();
        api().addFavoriteAlbum(3).execute();
        api().addFavoriteArtist(2).execute();
        api().addFavoritePlaylist(2).execute();
        Fragment favourites = section(open(MainActivity.class, new Intent()), FAVORITES);
        RecyclerView songs = list(favourites, FavoriteSongsFragment.class, R.id.rvSongsList);
        RecyclerView albums = list(favourites, FavoriteAlbumsFragment.class, R.id.rvAlbumsList);
        RecyclerView artists = list(favourites, FavoriteArtistsFragment.class, R.id.rvArtistsList);
        RecyclerView playlists = list(favourites, FavoritePlaylistsFragment.class, R.id.rvPlaylists);
        // Each list must reach two rows: the sort header plus the one seeded item.
        until(() -> playlists.getAdapter().getItemCount() == 2 && songs.getAdapter().getItemCount() == 2
                && albums.getAdapter().getItemCount() == 2 && artists.getAdapter().getItemCount() == 2); // sort header and the item
        // Row 1 is the first item below the header.
        assertEquals("Ploaie pe asfalt", text(songs, 1, R.id.tvSongName));
        assertEquals("Drum spre nord", text(albums, 1, R.id.tvAlbumName));
        assertEquals("Ionuț Stan", text(artists, 1, R.id.tvArtistName));
        assertEquals("Energie la sală", text(playlists, 1, R.id.tvPlaylistName));

        touchToggle(songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbToggleFavorite));
        // Unmarking removes the row from the list, and the server's favourite songs must then be
        // empty as well.
        until(() -> songs.getAdapter().getItemCount() == 1); // the empty row
        assertEquals(0, api().favoriteSongs(null, null, 10, 0).execute().body().getObject().getData().getSongs().size());
    }

    @Test
    public void aSongUnmarkedAfterASortIsTheOneItsRowShows() throws Exception {
        logInNewUser();
        api().addFavoriteSong(1).execute();
        api().addFavoriteSong(3).execute();
        RecyclerView songs = list(section(open(MainActivity.class, new Intent()), FAVORITES), FavoriteSongsFragment.class, R.id.rvSongsList);
        // Songs 1 and 3 are favourites; the default order shows the first name at row 1, under the
        // header.
        until(() -> row(songs, R.id.tvSongName, "Lumini de oraș") == 1);
        pick(songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sSort), 1); // Z to A
        // After the sort the list is shown again with song 3's name at row 1, so the same position
        // now holds a different song.
        until(() -> songs.getVisibility() == View.VISIBLE && row(songs, R.id.tvSongName, "Ploaie pe asfalt") == 1);

        // The unmark must act on the song its row shows after the sort: song 3 is removed, so the
        // server keeps only song 1.
        touchToggle(songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbToggleFavorite));
        // Two rows remain: the header and song 1.
        until(() -> songs.getAdapter().getItemCount() == 2);
        assertEquals(1, api().favoriteSongs(null, null, 10, 0).execute().body().getObject().getData().getSongs().get(0).getId());
    }

    @Test
    public void purchasedListsAreEmptyForAUserWhoBoughtNothing() throws Exception {
        logInNewUser();
        Fragment purchased = section(open(MainActivity.class, new Intent()), PURCHASED);
        RecyclerView songs = list(purchased, PurchasedSongsFragment.class, R.id.rvSongsList);
        RecyclerView albums = list(purchased, PurchasedAlbumsFragment.class, R.id.rvAlbumsList);
        until(() -> songs.getVisibility() == View.VISIBLE && albums.getVisibility() == View.VISIBLE);
        assertEquals(1, songs.getAdapter().getItemCount()); // the empty row
        assertEquals(1, albums.getAdapter().getItemCount());
        assertEquals(null, dialogMessage()); // (a failed request would show the same empty lists, and an alert)
    }
}
