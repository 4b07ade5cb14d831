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
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.ConfirmAlbumPurchaseApiHelper;
import com.lanvonix.rest.helpers.DownloadedSongApiHelper;
import com.lanvonix.rest.pojos.ConfirmAlbumPurchaseApiRequestPojo;
import com.lanvonix.utils.SharedPrefsUtils;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import ro.ixnenia.filedownloader.utils.crypto.DefaultCryptographyManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: an owned album is downloaded from its page, encrypted, stored and reported; anything else is not. */
public class DownloadTest extends AppTest {

    /** Bus replies the app posts for the calls a test makes or watches. */
    public static class Replies extends AbstractSubscribers {
        final List<Object> got = new ArrayList<>();

        @Subscribe public void on(ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiResponseEvent e) { got.add(e); }
        @Subscribe public void on(DownloadedSongApiHelper.DownloadedSongApiResponseEvent e) { got.add(e); }
        @Subscribe public void on(ApiErrorEvent e) { got.add(e); }
    }

    protected static Replies listen() {
        Replies replies = new Replies();
        BusProvider.getInstance().register(replies);
        return replies;
    }

    protected static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** A new account (so no other test's purchases count), logged in as the login screen leaves it. */
    protected static UserModel newUser() throws Exception {
        UserModel user = RestClient.getInstance(app()).getApiService().register("Pop", "Ana",
                "dl-" + UUID.randomUUID() + "@lanvonix.test", "parola123", null).execute().body().getObject().getData();
        user.setLoginType(UserModel.LoginType.APPLICATION);
        DatabaseManager.getInstance(app()).getHelper().getUserDao().createOrUpdate(user);
        FileDownloaderHelper.getInstance(app()).putUserHashIntoDownloadHeaders(app());
        return user;
    }

    /** Confirms a paid album with the server as PurchaseActivity does after the store's purchase. */
    protected static void buyAlbum(int albumId) throws Exception {
        Replies replies = listen();
        ConfirmAlbumPurchaseApiHelper.confirmAlbumPurchase(app(), "album1",
                new ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiRequestEvent(new Class[]{PurchaseActivity.class}, null,
                        new ConfirmAlbumPurchaseApiRequestPojo.Builder().albumId(albumId).productId("album1")
                                .orderId("GPA." + UUID.randomUUID()).purchaseToken(UUID.randomUUID().toString())
                                .packageName(app().getPackageName()).build()));
        until(() -> !replies.got.isEmpty());
        assertTrue(replies.got.get(0) instanceof ConfirmAlbumPurchaseApiHelper.ConfirmAlbumPurchaseApiResponseEvent);
        BusProvider.getInstance().unregister(replies);
    }

    protected static ActivityController<AlbumDetailsActivity> openAlbum(int albumId) throws Exception {
        Intent intent = new Intent(app(), AlbumDetailsActivity.class).putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", albumId);
        ActivityController<AlbumDetailsActivity> screen = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup();
        until(() -> screen.get().findViewById(R.id.rlMainContainer).getVisibility() == View.VISIBLE);
        return screen;
    }

    protected static List<DownloadedSongModel> songRows(UserModel user) throws Exception {
        return DatabaseManager.getInstance(app()).getHelper().getDownloadedSongDao().queryForEq("user_hash", user.getHash());
    }

    /** Taps the page's download button; returns the alert it shows, if any. */
    private static AlertDialog clickDownload(AlbumDetailsActivity screen) {
        screen.findViewById(R.id.rlDownloadContainer).performClick();
        shadowOf(getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void ownedAlbumIsDownloadedEncryptedStoredAndReported() throws Exception {
        UserModel user = newUser();
        buyAlbum(3);
        AlbumDetailsActivity screen = openAlbum(3).get();
        Replies replies = listen();

        // Robolectric's network is mobile data and the settings switch is on by default: the alert comes first.
        clickDownload(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> replies.got.size() == 3 && DatabaseManager.getInstance(app()).getHelper()
                .getDownloadedAlbumDao().queryForEq("user_hash", user.getHash()).size() == 1);

        for (Object reply : replies.got) assertTrue(reply instanceof DownloadedSongApiHelper.DownloadedSongApiResponseEvent);
        List<Integer> ids = new ArrayList<>();
        for (DownloadedSongModel row : songRows(user)) {
            ids.add(row.getSongId());
            byte[] saved = Files.readAllBytes(new File(app().getFilesDir(), "music/" + user.getHash() + "/" + row.getSongId()).toPath());
            assertFalse(new String(saved, 0, 4).equals("RIFF"));
            assertEquals("RIFF", new String(new DefaultCryptographyManager().decrypt(saved), 0, 4));
        }
        ids.sort(null);
        assertEquals(Arrays.asList(8, 9, 10), ids);
    }

    @Test
    public void notOwnedGoesToPurchaseAndTheMobileDataAlertGatesTheRest() throws Exception {
        UserModel user = newUser();
        buyAlbum(2);

        ActivityController<AlbumDetailsActivity> notOwnedScreen = openAlbum(5);
        AlbumDetailsActivity notOwned = notOwnedScreen.get();
        assertEquals(null, clickDownload(notOwned));
        until(() -> {
            Intent next = shadowOf(notOwned).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(notOwned).getNextStartedActivityForResult().intent;
            return next != null && next.getComponent().getClassName().equals(PurchaseActivity.class.getName())
                    && next.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", 0) == 5;
        });

        notOwnedScreen.pause().stop();
        AlbumDetailsActivity owned = openAlbum(2).get();
        clickDownload(owned).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, owned.findViewById(R.id.rlDownloadProgressContainer).getVisibility());

        // The settings switch off: no alert, the download starts at once.
        SharedPrefsUtils.setSkipDownloadingOnMobileNetworkAlert(app(), true);
        Replies replies = listen();
        assertEquals(null, clickDownload(owned));
        assertEquals(View.VISIBLE, owned.findViewById(R.id.rlDownloadProgressContainer).getVisibility());
        until(() -> songRows(user).size() == 3 && replies.got.size() == 3);
        assertFalse(new File(app().getFilesDir(), "music/" + user.getHash() + "/17").exists());
    }
}
