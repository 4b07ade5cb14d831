/*
 * Seeds the device the way finished album downloads leave it: files encrypted with the downloader
 * library, plus their song and album rows. It then switches the user to offline data mode and
 * starts the app on the downloaded music lists. One test owns album 4 and also stores album 5
 * without owning it; it checks that only album 4 is listed, that tapping a song plays a decrypted
 * copy, and that deleting a song removes both its file and its row. The other test has an active
 * subscription and checks that album 5 is listed, but not a song whose file is gone.
 */
package com.lanvonix.ui;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.player.PlaybackTest;
import com.lanvonix.adapters.DownloadedAlbumsAdapter;
import com.lanvonix.adapters.DownloadedSongsAdapter;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.rest.helpers.ConfirmSubscriptionPurchaseApiHelper;
import com.lanvonix.rest.pojos.ConfirmSubscriptionPurchaseApiRequestPojo;
import com.lanvonix.ui.DownloadTest.Replies;
import com.lanvonix.ui.fragments.DownloadedAlbumsFragment;
import com.lanvonix.ui.fragments.DownloadedMusicFragment;
import com.lanvonix.ui.fragments.DownloadedSongsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;
import ro.ixnenia.filedownloader.utils.crypto.DefaultCryptographyManager;

import static com.lanvonix.ui.DownloadTest.alert;
import static com.lanvonix.ui.DownloadTest.buyAlbum;
import static com.lanvonix.ui.DownloadTest.listen;
import static com.lanvonix.ui.DownloadTest.newUser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The downloaded music in offline data mode lists what the licence allows, plays it decrypted and deletes it. */
@Config(shadows = {PlaybackTest.SessionService.class, PlaybackTest.PlainController.class})
public class DownloadedMusicTest extends AppTest {

    /** Clear bytes the seeded file of a song holds. */
    private static byte[] audio(int songId) {
        // The bytes begin with RIFF and hold the song id, so each song's clear bytes differ.
        return ("RIFF song " + songId).getBytes();
    }

    /** The device as a finished download of the album leaves it: encrypted files and rows, flags as the server gave them. */
    private static void downloaded(int albumId) throws Exception {
        AlbumModel album = api().albumDetails(albumId).execute().body().getObject().getAlbum();
        for (SongModel song : album.getSongs()) {
            // The folder comes from the song's downloader task item, the same item that getFile
            // resolves later.
            File dir = new File(FileProviderUtils.getFilesDirPath(app(), song.toFileDownloaderTaskItem(app()).getIntermediateFilePath()));
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(song.getId())))) {
                // Writes the file encrypted with the library's default manager.
                out.write(new DefaultCryptographyManager().encrypt(audio(song.getId())));
            }
            // The rows are built from the server's models, so their flags are exactly as the
            // server sent them.
            DatabaseUtils.createOrUpdateDownloadedSong(app(), song.toDownloadedSongModel(app()));
        }
        DatabaseUtils.createOrUpdateDownloadedAlbum(app(), album.toDownloadedAlbumModel(app()));
    }

    /** Offline data mode (as the drawer's switch stores it), then the app's start, which lands on the downloaded music. */
    private static Fragment[] openOffline(UserModel user) throws Exception {
        // Turning data off is what selects offline mode; the user is saved and then read back
        // through UserHelper before the app starts.
        user.setHasDataChecked(false);
        DatabaseUtils.saveUser(app(), user);
        UserHelper.getInstance(app()).getLoggedUser(true);
        MainActivity main = (MainActivity) launch();
        Fragment[] lists = new Fragment[2];
        // The wait ends only once both child lists exist and each of them has data.
        until(() -> {
            Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
            if (!(content instanceof DownloadedMusicFragment)) return false;
            for (Fragment f : content.getChildFragmentManager().getFragments()) {
                if (f instanceof DownloadedSongsFragment) lists[0] = f;
                if (f instanceof DownloadedAlbumsFragment) lists[1] = f;
            }
            return lists[0] != null && lists[1] != null && !songs(lists[0]).getDataList().isEmpty() && !albums(lists[1]).getDataList().isEmpty();
        });
        return lists;
    }

    private static DownloadedSongsAdapter songs(Fragment list) {
        return (DownloadedSongsAdapter) ((RecyclerView) list.getView().findViewById(R.id.rvSongsList)).getAdapter();
    }

    /** The list's row showing the song (the list header comes first). */
    private static View row(Fragment list, SongModel song) {
        RecyclerView view = list.getView().findViewById(R.id.rvSongsList);
        // Adding 1 skips the header row; the song is itself an item of the same data list, so
        // indexOf finds it.
        return view.findViewHolderForAdapterPosition(songs(list).getDataList().indexOf(song) + 1).itemView;
    }

    private static DownloadedAlbumsAdapter albums(Fragment list) {
        return (DownloadedAlbumsAdapter) ((RecyclerView) list.getView().findViewById(R.id.rvAlbumsList)).getAdapter();
    }

    private static List<Integer> ids(List<?> items) {
        List<Integer> ids = new ArrayList<>();
        // Anything that is not a SongModel is cast to AlbumModel, so only lists of those two types
        // can be passed in.
        for (Object item : items) ids.add(item instanceof SongModel ? ((SongModel) item).getId() : ((AlbumModel) item).getId());
        ids.sort(null);
        return ids;
    }

    @Test
    public void ownedDownloadsAreListedPlayedDecryptedAndDeletedOffline() throws Exception {
        UserModel user = newUser();
        buyAlbum(4);
        downloaded(4);
        downloaded(5); // downloaded while a subscription lasted, never bought
        Fragment[] lists = openOffline(user);
        // Only album 4's songs, 11 to 14, are listed, and album 5's are left out.
        assertEquals(Arrays.asList(11, 12, 13, 14), ids(songs(lists[0]).getDataList()));
        assertEquals(Arrays.asList(4), ids(albums(lists[1]).getDataList()));

        SongModel song = songs(lists[0]).getDataList().get(0);
        // The test expects the decrypted copy in this cache file, and giving that path media info
        // lets the shadow player start it.
        File clear = new File(app().getCacheDir(), "playing_song");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clear.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = (MainActivity) lists[0].getActivity();
        until(() -> main.getMediaControllerCompat() != null);
        row(lists[0], song).performClick();
        until(() -> main.getMediaControllerCompat().getPlaybackState() != null
                && main.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // The cache file holds the clear bytes, not the encrypted ones kept in the music folder.
        assertArrayEquals(audio(song.getId()), Files.readAllBytes(clear.toPath()));

        SongModel gone = songs(lists[0]).getDataList().get(1);
        // The file is resolved before deletion because the check below needs its path after the
        // row is gone.
        File file = FileProviderUtils.getFile(app(), gone.toFileDownloaderTaskItem(app()));
        alert(() -> row(lists[0], gone).findViewById(R.id.llDeleteContainer).performClick())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion that the alert's button posted.
        shadowOf(getMainLooper()).idle();
        assertFalse(file.exists());
        assertNull(DatabaseUtils.getUserDownloadedSongBySongId(app(), gone.getId()));
        // Three of the four songs remain in the list.
        assertEquals(3, songs(lists[0]).getDataList().size());
    }

    @Test
    public void aSubscriptionListsEveryDownloadButMissingFilesStayHidden() throws Exception {
        UserModel user = newUser();
        downloaded(5);
        // Album 5's first song loses its file but keeps its row.
        FileProviderUtils.getFile(app(), songOf(5, 0).toFileDownloaderTaskItem(app())).delete();

        // Subscribed as PurchaseActivity confirms and stores it.
        Replies replies = listen();
        // Confirms the subscription the way the purchase screen does, and the reply's subscription
        // is then set on the user object that openOffline saves.
        ConfirmSubscriptionPurchaseApiHelper.confirmSubscriptionPurchase(app(), "abonament1",
                new ConfirmSubscriptionPurchaseApiHelper.ConfirmSubscriptionPurchaseApiRequestEvent(new Class[]{PurchaseActivity.class}, null,
                        new ConfirmSubscriptionPurchaseApiRequestPojo.Builder().productId("abonament1").orderId("GPA." + UUID.randomUUID())
                                .purchaseToken(UUID.randomUUID().toString()).packageName(app().getPackageName()).build()));
        until(() -> !replies.got.isEmpty());
        user.setSubscription(((ConfirmSubscriptionPurchaseApiHelper.ConfirmSubscriptionPurchaseApiResponseEvent) replies.got.get(0))
                .getObject().getSubscription());

        Fragment[] lists = openOffline(user);
        // Songs 16 and 17 remain, while the song without a file is hidden even though the
        // subscription covers it.
        assertEquals(Arrays.asList(16, 17), ids(songs(lists[0]).getDataList()));
        assertEquals(Arrays.asList(5), ids(albums(lists[1]).getDataList()));
        // The album lists only the two songs that still have files.
        assertEquals(2, albums(lists[1]).getDataList().get(0).getSongs().size());
    }

    private static SongModel songOf(int albumId, int index) throws Exception {
        // Asks the server for the album afresh on each call.
        return api().albumDetails(albumId).execute().body().getObject().getAlbum().getSongs().get(index);
    }
}
