/*
 * Runs downloads end to end against the test server, using the player's session shadows. Each test
 * makes a new account and confirms album purchases through the same helper the purchase screen
 * uses. It then opens album pages, taps the download controls and answers the mobile-data alert.
 * It checks the rows stored for that user, the bus replies reporting each downloaded song, and
 * that the saved files are encrypted forms of audio data. listen registers a Replies collector on
 * the bus, and only buyAlbum unregisters its own.
 */
package com.lanvonix.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lanvonix.AppTest;
import com.lanvonix.R;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.helpers.filedownloader.FileDownloaderHelper;
import com.lanvonix.player.PlaybackTest;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.ConfirmAlbumPurchaseApiHelper;
import com.lanvonix.rest.helpers.ConfirmSubscriptionPurchaseApiHelper;
import com.lanvonix.rest.helpers.DownloadedSongApiHelper;
import com.lanvonix.rest.pojos.ConfirmAlbumPurchaseApiRequestPojo;
import com.lanvonix.utils.SharedPrefsUtils;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ro.ixnenia.filedownloader.utils.crypto.DefaultCryptographyManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An owned song (from the full-screen player) and album (from its page) are downloaded,
 * saved encrypted, stored and reported; an album not owned goes to the purchase screen instead.
 */
@Config(shadows = {PlaybackTest.SessionService.class, PlaybackTest.PlainController.class})
public class DownloadTest extends AppTest {

    /** Bus replies the app posts for the calls a test makes or watches. */
    public static class Replies extends AbstractSubscribers {
        /**
         * Holds the events in the order the bus delivered them; tests check its size and its first
         * entry to know which reply came.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe public void on(ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiResponseEvent e) { got.add(e); }
        @Subscribe public void on(ConfirmSubscriptionPurchaseApiHelper.ConfirmSubscriptionPurchaseApiResponseEvent e) { got.add(e); }
        @Subscribe public void on(DownloadedSongApiHelper.DownloadedSongApiResponseEvent e) { got.add(e); }
        /**
         * API errors are kept too, so a failed call still ends a wait on a non-empty list, and the
         * type check that follows then fails.
         */
        @Subscribe public void on(ApiErrorEvent e) { got.add(e); }
    }

    // Registers a fresh collector on the app's bus, and it stays registered until the caller
    // unregisters it.
    protected static Replies listen() {
        Replies replies = new Replies();
        BusProvider.getInstance().register(replies);
        return replies;
    }

    /** A new account (so no other test's purchases count), logged in as the login screen leaves it. */
    protected static UserModel newUser() throws Exception {
        UserModel user = logInNewUser();
        // Puts the new user's hash into the downloader's request headers before any download
        // starts.
        FileDownloaderHelper.getInstance(app()).putUserHashIntoDownloadHeaders(app());
        return user;
    }

    /** Confirms a paid album with the server as PurchaseActivity does after the store's purchase. */
    protected static void buyAlbum(int albumId) throws Exception {
        Replies replies = listen();
        // The order id and the purchase token are random on each call, so repeated purchases never
        // share them.
        ConfirmAlbumPurchaseApiHelper.confirmAlbumPurchase(app(), "album1",
                new ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiRequestEvent(new Class[]{PurchaseActivity.class}, null,
                        new ConfirmAlbumPurchaseApiRequestPojo.Builder().albumId(albumId).productId("album1")
                                .orderId("GPA." + UUID.randomUUID()).purchaseToken(UUID.randomUUID().toString())
                                .packageName(app().getPackageName()).build()));
        // The first reply decides the outcome: a confirmation passes, while an ApiErrorEvent fails
        // the check below.
        until(() -> !replies.got.isEmpty());
        assertTrue(replies.got.get(0) instanceof ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiResponseEvent);
        // Unregistering means this collector gets no events from the later steps.
        BusProvider.getInstance().unregister(replies);
    }

    protected static ActivityController<AlbumDetailsActivity> openAlbum(int albumId) throws Exception {
        Intent intent = new Intent(app(), AlbumDetailsActivity.class).putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", albumId);
        // setup() takes the screen through create, start and resume, and the wait then lets the
        // album reply make the content visible.
        ActivityController<AlbumDetailsActivity> screen = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup();
        until(() -> screen.get().findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        return screen;
    }

    protected static List<DownloadedSongModel> songRows(UserModel user) throws Exception {
        // Rows are picked by the owner's hash, so rows of other accounts in the shared database
        // are not counted.
        return DatabaseManager.getInstance(app()).getHelper().getDownloadedSongDao().queryForEq("user_hash", user.getHash());
    }

    /** Taps the page's download button; returns the alert it shows, if any. */
    private static AlertDialog clickDownload(AlbumDetailsActivity screen) {
        return alert(() -> screen.findViewById(R.id.rlDownloadContainer).performClick());
    }

    /** Runs the tap, if any, and returns the alert then showing, if any. */
    protected static AlertDialog alert(Runnable tap) {
        // With a null tap, it only reports an alert that is already showing.
        if (tap != null) tap.run();
        // Idling the main looper runs what the tap posted, so any dialog the tap shows is already
        // in Robolectric's list of shown dialogs.
        shadowOf(getMainLooper()).idle();
        AlertDialog alert = null;
        // The whole list is scanned, so the last AlertDialog that is still showing wins; dismissed
        // ones are skipped by the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) alert = (AlertDialog) dialog;
        }
        return alert;
    }

    @Test
    public void ownedSongThenItsAlbumAreDownloadedEncryptedStoredAndReported() throws Exception {
        UserModel user = newUser();
        buyAlbum(6);
        ActivityController<AlbumDetailsActivity> albumScreen = openAlbum(6);
        AlbumDetailsActivity album = albumScreen.get();
        Replies replies = listen();

        // The song: played from the album page, then downloaded from the full-screen player the mini player opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The play tap needs the page's media controller, which exists only after the page
        // connects to the session.
        until(() -> album.getMediaControllerCompat() != null);
        album.findViewById(R.id.ivPlayAlbum).performClick();
        until(() -> album.getMediaControllerCompat().getMetadata() != null);
        // Tapping the mini player's view only records the intent for the full-screen player, so
        // that screen is built by hand from the recorded intent.
        album.getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().performClick();
        Intent playerIntent = shadowOf(album).getNextStartedActivity();
        // The album page is paused and stopped as it would be under the player, but it stays alive
        // for the album step.
        albumScreen.pause().stop();
        ActivityController<FullScreenPlayerActivity> playerScreen = Robolectric.buildActivity(FullScreenPlayerActivity.class, playerIntent).setup();
        FullScreenPlayerActivity player = playerScreen.get();
        until(() -> player.getMediaControllerCompat() != null);
        // Robolectric's network is mobile data and the settings switch is on by default: the alert comes first.
        AlertDialog songAlert = alert(() -> player.findViewById(R.id.ivDownload).performClick());
        assertEquals(app().getString(R.string.are_you_sure_to_download_song_using_mobile_data), message(songAlert));
        // Confirming the alert starts the download of the playing song, song 18.
        songAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The album page below keeps its progress handler too, so it also records and reports its album's song.
        until(() -> replies.got.size() == 2 && songRows(user).size() == 1);
        assertEquals(18, songRows(user).get(0).getSongId());
        playerScreen.pause().stop().destroy();

        // The album: its other songs, from the album page's download button.
        albumScreen.start().resume();
        // The page is resumed first so that it is in front again when its button is tapped.
        AlertDialog albumAlert = clickDownload(album);
        assertEquals(app().getString(R.string.are_you_sure_to_download_album_using_mobile_data), message(albumAlert));
        albumAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three more replies and three more rows arrive, one for each of the album's other songs,
        // 19 to 21, giving 2 + 3 replies and 1 + 3 rows.
        until(() -> replies.got.size() == 5 && songRows(user).size() == 4);
        // The album download also writes one album row for the user.
        assertEquals(1, DatabaseManager.getInstance(app()).getHelper().getDownloadedAlbumDao().queryForEq("user_hash", user.getHash()).size());

        for (Object reply : replies.got) assertTrue(reply instanceof DownloadedSongApiHelper.DownloadedSongApiResponseEvent);
        List<Integer> ids = new ArrayList<>();
        for (DownloadedSongModel row : songRows(user)) {
            ids.add(row.getSongId());
            byte[] saved = Files.readAllBytes(new File(app().getFilesDir(), "music/" + user.getHash() + "/" + row.getSongId()).toPath());
            // The stored bytes do not begin with the RIFF header, but they do once decrypted with
            // the library's default manager.
            assertFalse(new String(saved, 0, 4).equals("RIFF"));
            assertEquals("RIFF", new String(new DefaultCryptographyManager().decrypt(saved), 0, 4));
        }
        // The ids are sorted so that the check does not depend on the order in which the query
        // returns rows.
        ids.sort(null);
        assertEquals(Arrays.asList(18, 19, 20, 21), ids);
    }

    @Test
    public void notOwnedGoesToPurchaseAndTheMobileDataAlertGatesTheRest() throws Exception {
        UserModel user = newUser();
        // Album 2 is bought here, but album 5 is not.
        buyAlbum(2);

        ActivityController<AlbumDetailsActivity> notOwnedScreen = openAlbum(5);
        AlbumDetailsActivity notOwned = notOwnedScreen.get();
        // An album the user does not own shows no alert; the tap starts the purchase screen for a
        // result instead.
        assertEquals(null, clickDownload(notOwned));
        until(() -> {
            // The intent is peeked first, so the poll takes a started intent only once one is
            // there.
            Intent next = shadowOf(notOwned).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(notOwned).getNextStartedActivityForResult().intent;
            return next != null && next.getComponent().getClassName().equals(PurchaseActivity.class.getName())
                    && next.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", 0) == 5;
        });

        notOwnedScreen.pause().stop();
        AlbumDetailsActivity owned = openAlbum(2).get();
        // Declining the mobile-data alert starts nothing, so the progress area stays hidden.
        clickDownload(owned).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, owned.findViewById(R.id.rlDownloadProgressContainer).getVisibility());

        // The settings switch off: no alert, the download starts at once.
        SharedPrefsUtils.setSkipDownloadingOnMobileNetworkAlert(app(), true);
        Replies replies = listen();
        // With the alert skipped in the preferences, the tap starts the download at once.
        assertEquals(null, clickDownload(owned));
        // Album 2 yields three rows and three replies for this account.
        until(() -> songRows(user).size() == 3 && replies.got.size() == 3);
        // Song 17 belongs to album 5 in the test server's data, so the album that was not bought
        // has left no file.
        assertFalse(new File(app().getFilesDir(), "music/" + user.getHash() + "/17").exists());
    }
}
