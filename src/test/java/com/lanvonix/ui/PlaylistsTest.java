/*
 * Drives the playlists section of the main screen against the test server: each test opens screens
 * through the UiTest helpers, waits with until for REST replies to arrive, then checks both the
 * visible lists and the server's own state through api(). The add helper and pickPlaylist are the
 * two UI paths for creating and choosing a playlist. myPlaylist finds a playlist by name on the
 * server, so tests can get its id or confirm it is gone. Names end in System.nanoTime() so runs do
 * not collide, and each test that creates a playlist deletes it at the end.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.R;
import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.rest.helpers.PlaylistsApiHelper;
import com.lanvonix.ui.dialogfragments.AddPlaylistDialogFragment;
import com.lanvonix.ui.fragments.PlaylistsFragment;
import com.lanvonix.ui.fragments.RecommendedPlaylistsFragment;
import com.lanvonix.ui.fragments.UserPlaylistsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My playlists, recommended playlists and a playlist's page; adding to a playlist. */
public class PlaylistsTest extends UiTest {

    @Test
    public void createOpenRemoveASongAndRemoveAPlaylist() throws Exception {
        MainActivity main = main();
        PlaylistsFragment playlists = (PlaylistsFragment) section(main, PLAYLISTS);
        RecyclerView recommended = list(playlists, RecommendedPlaylistsFragment.class, R.id.rvPlaylist);
        RecyclerView mine = list(playlists, UserPlaylistsFragment.class, R.id.rvPlaylist);
        until(() -> recommended.getVisibility() == View.VISIBLE && mine.getVisibility() == View.VISIBLE);
        assertEquals(4, recommended.getAdapter().getItemCount()); // sort header and three, A-Z
        // Position 1 is the first playlist after the header row, so this pins where the
        // alphabetical order starts.
        assertEquals("Dimineți liniștite", text(recommended, 1, R.id.tvPlaylistName));
        // The next pages, as the lists' scroll listeners ask at their ends: the server has no more.
        List<Object> events = watchBus();
        // loadPage asks for page 1 directly, as the scroll listeners would at a list's end; one
        // response event is awaited per list.
        loadPage(child(playlists.getChildFragmentManager(), RecommendedPlaylistsFragment.class), 1);
        loadPage(child(playlists.getChildFragmentManager(), UserPlaylistsFragment.class), 1);
        awaitEvent(events, PlaylistsApiHelper.PlaylistsApiResponseEvent.class);
        awaitEvent(events, PlaylistsApiHelper.PlaylistsApiResponseEvent.class);
        // The count is still 4 once both replies have landed, so the empty next pages added no
        // rows.
        assertEquals(4, recommended.getAdapter().getItemCount());

        // The nanoTime suffix keeps the name unique, so row() and myPlaylist cannot match a
        // playlist left by another run.
        String name = "Seara " + System.nanoTime();
        add(main, playlists, name);
        // row returns a negative index while no row has that name, so this waits for the new
        // playlist to appear in the user's list.
        until(() -> row(mine, R.id.tvPlaylistName, name) >= 0);

        // Two songs in it (added through the app's screens), then its page.
        PlaylistModel playlist = myPlaylist(name);
        // Each execute() is synchronous, so songs 1 and 5 are in the playlist on the server before
        // its page is opened.
        api().addSongToPlaylist(1, playlist.getId()).execute();
        api().addSongToPlaylist(5, playlist.getId()).execute();
        tap(mine, row(mine, R.id.tvPlaylistName, name));
        // started() returns the activity the tap launched, here the playlist's page.
        PlaylistDetailsActivity page = (PlaylistDetailsActivity) started();
        RecyclerView songs = page.findViewById(R.id.rvSongsList);
        // Waits for both rows and for position 1 to have a laid-out view holder, because row() and
        // popupPick read the rows' views.
        until(() -> songs.getAdapter().getItemCount() == 2 && songs.findViewHolderForAdapterPosition(1) != null);
        assertEquals(name, ((TextView) page.findViewById(R.id.tvName)).getText().toString());
        // Picks "remove from playlist" in the popup of the row showing that song, leaving one
        // song.
        popupPick(songs, row(songs, R.id.tvSongName, "Lumini de oraș"), R.string.remove_from_playlist);
        until(() -> songs.getAdapter().getItemCount() == 1);
        page.findViewById(R.id.ivPlayPlaylist).performClick();
        // Play is tapped after the removal, so the queue holds only the remaining song.
        assertEquals(1, MusicProvider.getInstance().getSongPlaylist().size()); // the removed song is not queued
        // The server agrees: one song is left, read with a limit of 50 and an offset of 0.
        assertEquals(1, api().songsByPlaylist(playlist.getId(), 50, 0).execute().body().getObject().getSongs().size());

        // Deletes the playlist through its row's popup in the user's list; the row then goes away
        // and the server no longer returns it by name.
        popupPick(mine, row(mine, R.id.tvPlaylistName, name), R.string.delete_playlist);
        until(() -> row(mine, R.id.tvPlaylistName, name) < 0);
        assertEquals(null, myPlaylist(name));
    }

    /** The toolbar's "add playlist" action, the name typed, then "add"; returns the dialog. */
    private static AddPlaylistDialogFragment add(MainActivity main, PlaylistsFragment playlists, String name) {
        // The menu item is clicked through the activity's shadow, and the main looper is idled so
        // the dialog fragment is attached before child() looks it up among the playlists
        // fragment's children.
        shadowOf(main).clickMenuItem(R.id.add_playlist);
        shadowOf(Looper.getMainLooper()).idle();
        AddPlaylistDialogFragment add = child(playlists.getChildFragmentManager(), AddPlaylistDialogFragment.class);
        ((EditText) add.getView().findViewById(R.id.etPlaylistName)).setText(name);
        add.getView().findViewById(R.id.bAdd).performClick();
        // Idles again so the dialog's handling of "add" runs before the caller checks the dialog
        // or the lists.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so a caller can check whether it is still shown, as the refusal
        // test does.
        return add;
    }

    @Test
    public void anEmptyOrTakenPlaylistNameIsRefused() throws Exception {
        MainActivity main = main();
        PlaylistsFragment playlists = (PlaylistsFragment) section(main, PLAYLISTS);
        // A name of one space is refused on the spot: the message appears at once and the dialog
        // stays added.
        AddPlaylistDialogFragment add = add(main, playlists, " ");
        assertEquals(main.getString(R.string.add_playlist_complete_playlist_name), dialogMessage());
        assertTrue(add.isAdded());

        String name = "Dimineața " + System.nanoTime();
        // The playlist is created first through the API, so adding the same name from the dialog
        // meets a duplicate.
        PlaylistModel taken = api().addUserPlaylist(name).execute().body().getObject();
        add(main, playlists, name);
        // Waited for, because the refusal comes back in the server's reply rather than from the
        // dialog's own check.
        until(() -> "Ai deja un playlist cu acest nume.".equals(dialogMessage()));
        // Removes the playlist this test created.
        api().removeUserPlaylist(taken.getId()).execute();
    }

    /** On the add-to-playlist screen: waits for the user's playlists and picks the named one. */
    private static void pickPlaylist(AddToPlaylistActivity add, String name) throws Exception {
        // The list fills from a request, so the named row is awaited before it is tapped.
        RecyclerView list = add.findViewById(R.id.rvChoosePlaylist);
        until(() -> row(list, R.id.tvPlaylistName, name) >= 0);
        tap(list, row(list, R.id.tvPlaylistName, name));
        // Picking a playlist finishes the screen; close then releases it before the next screen is
        // opened.
        until(add::isFinishing);
        close(add);
    }

    @Test
    public void aSongAnAlbumAndAnArtistGoIntoAPlaylistMadeThere() throws Exception {
        MainActivity main = main();
        // Waits until the main screen's song list holds more than one item before using its top
        // row.
        until(() -> count(main, R.id.rvSongsList) > 1);
        popupPick(main.findViewById(R.id.rvSongsList), 0, R.string.add_to_playlist); // the top song, 5
        AddToPlaylistActivity add = (AddToPlaylistActivity) started();
        // Creates the playlist from the add-to-playlist screen itself, so its dialog lives in that
        // activity's own fragment manager.
        add.findViewById(R.id.bCreatePlaylist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String name = "Drum " + System.nanoTime();
        View dialog = child(add.getSupportFragmentManager(), AddPlaylistDialogFragment.class).getView();
        ((EditText) dialog.findViewById(R.id.etPlaylistName)).setText(name);
        dialog.findViewById(R.id.bAdd).performClick();
        // The new playlist then appears in the choice list, and picking it adds the song and
        // closes the screen.
        pickPlaylist(add, name);

        AlbumDetailsActivity album = open(AlbumDetailsActivity.class, new Intent().putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", 8));
        until(() -> album.findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        // Picks index 0 of the album screen's spinner, which opens the add-to-playlist screen for
        // the whole album.
        pick(album.findViewById(R.id.sMore), 0); // its only choice, "add to playlist"
        pickPlaylist((AddToPlaylistActivity) started(), name);

        ArtistDetailsActivity artist = open(ArtistDetailsActivity.class, new Intent().putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", 6));
        until(() -> artist.findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        // The artist screen's add button adds the artist's songs to the chosen playlist.
        artist.findViewById(R.id.ivAddToPlaylist).performClick();
        pickPlaylist((AddToPlaylistActivity) started(), name);

        PlaylistModel playlist = myPlaylist(name);
        List<Integer> ids = new ArrayList<>();
        for (SongModel song : api().songsByPlaylist(playlist.getId(), 50, 0).execute().body().getObject().getSongs()) ids.add(song.getId());
        // Song ids follow the order of the three additions.
        assertEquals(Arrays.asList(5, 26, 27, 28, 31), ids); // the song, album 8's songs, then the artist's other one
        // Removes the playlist this test created.
        api().removeUserPlaylist(playlist.getId()).execute();
    }


    /** The user's playlist of that name, as the server has it. */
    private static PlaylistModel myPlaylist(String name) throws Exception {
        // Reads the user's playlists in one request and returns the first whose name is exactly
        // equal, or null when none is; tests rely on null to prove a deletion.
        for (PlaylistModel p : api().userPlaylists(0, 1000, null, null).execute().body().getObject().getPlaylists()) {
            if (p.getName().equals(name)) return p;
        }
        return null;
    }
}
