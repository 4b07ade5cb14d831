/*
 * Checks that settings controls change the app's state: the mobile-network download alert,
 * deleting downloaded music, the review and contact links, and the bitrate sent with later
 * home-screen requests. downloaded() seeds one downloaded song, both its database row and a file
 * at the downloader's path, so the size label and delete button have something to act on. tap
 * sends a down and up touch pair, and next() takes the activity the app last asked to start.
 * Settings open as drawer row 9.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvonix.R;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.utils.SharedPrefsUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import ro.ixnenia.filedownloader.AbstractTaskItem;
import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the drawer. */
public class SettingsTest extends AccountScreens {

    /** A finger's tap on the view. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and fall at (1, 1) inside the view, so together they
        // form a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A song the user downloaded earlier: its row and a 1 MB file where the downloader keeps it. */
    private static File downloaded() throws Exception {
        SongModel song = api().songDetails(5).execute().body().getObject().getSongs().get(0);
        // The database row makes the song count as downloaded.
        DatabaseManager.getInstance(app()).getHelper().getDownloadedSongDao().create(song.toDownloadedSongModel(app()));
        AbstractTaskItem item = song.toFileDownloaderTaskItem(app());
        // The file goes where the downloader keeps the song: its intermediate path under the app's
        // files directory, named by the task item.
        File file = new File(FileProviderUtils.getFilesDirPath(app(), item.getIntermediateFilePath()), item.getFileName());
        // The directory may not exist yet in a fresh test environment.
        file.getParentFile().mkdirs();
        // 1 << 20 is 1048576 zero bytes, which the size label shows as "1 MB".
        Files.write(file.toPath(), new byte[1 << 20]);
        return file;
    }

    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void settingsTakeEffect() throws Exception {
        MainActivity main = main();
        File song = downloaded();
        drawer(main, 9);

        tap(main.findViewById(R.id.scDownloadOnMobileNetworkAlertStatus));
        assertTrue(SharedPrefsUtils.skipDownloadingOnMobileNetworkAlert(app()));
        assertEquals(app().getString(R.string.inactive_alert), ((TextView) main.findViewById(R.id.tvDownloadOnMobileNetworkAlertStatus)).getText().toString());

        TextView size = main.findViewById(R.id.tvDownloadedMusicSizeOnDisk);
        assertEquals("1 MB", size.getText().toString());
        click(main, R.id.btnDeleteAllDownloadedMusic);
        // The confirmation alert is checked, and afterwards the file is gone and the label reads
        // "0 MB".
        assertEquals(app().getString(R.string.are_you_sure_to_delete_all_downloaded_music), alertMessage());
        assertFalse(song.exists());
        assertEquals("0 MB", size.getText().toString());

        // About and Terms: WebPagesTest.
        click(main, R.id.llReviewApp);
        // The review row opens the store's market link for the app's package.
        assertEquals("market://details?id=com.lanvonix", next().getDataString());
        click(main, R.id.llContact);
        // Contact opens a chooser; its wrapped intent is the mailto SENDTO that carries the
        // address.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app().getString(R.string.contact_us_email), mail.getDataString());

        tap(main.findViewById(R.id.rbHighBitRate));
        drawer(main, 2);   // the home screen asks the server again
        // lastCall keeps each endpoint's last query parameters, so the home screen's new request
        // must carry bitrate 320 after high bitrate is chosen.
        until(() -> "320".equals(SERVER.lastCall.get("homeScreen").get("bitrate")));
    }
}
