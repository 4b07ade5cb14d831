/*
 * Runs two downloads of a song URL through the app's TaskManager against a local HTTP server. The
 * server answers only requests whose hash header matches the logged user's hash. The first
 * download, with no user, must save nothing; the second must save the song encrypted under
 * music/<hash>/<id>. A main-looper handler records each work state or progress value into
 * workStates, and download polls that list to learn when all tasks have completed.
 */
package com.lanvonix.helpers.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvonix.AppTest;
import com.lanvonix.db.models.SongModel;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.ixnenia.filedownloader.TaskManager;
import ro.ixnenia.filedownloader.utils.crypto.DefaultCryptographyManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song downloaded by the app's TaskManager (download, encrypt, save), stored per user hash. */
public class SongDownloadTest extends AppTest {

    /**
     * Holds TaskManager.WorkState values and, for progress messages, the integer progress, in
     * arrival order.
     */
    private final List<Object> workStates = new CopyOnWriteArrayList<>();

    /** Starts the song's task as the player screen does and runs the main looper until all tasks end. */
    private void download(int songId, String url) throws Exception {
        TaskManager taskManager = FileDownloaderHelper.getInstance(app()).getTaskManager();
        // Only states recorded after this index count, so a completion left over from an earlier
        // download does not end this wait.
        int ends = workStates.size();
        taskManager.startTask(app(), new FileDownloaderTaskItem(app(), new SongModel.Builder().id(songId).url(url).build()));
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds. The sleep lets the download thread work, and idling the main
        // looper delivers the handler messages that fill workStates.
        while (!workStates.subList(ends, workStates.size()).contains(TaskManager.WorkState.ALL_TASKS_COMPLETED)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void songIsSavedEncryptedUnderTheUserHashOnlyWithTheHashHeader() throws Exception {
        final byte[] audio = new byte[70000];
        new Random(1).nextBytes(audio);
        // A one-element array, so the server lambda sees the hash the test sets later.
        final String[] hash = {null};
        HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", exchange -> {
            boolean owner = hash[0] != null && hash[0].equals(exchange.getRequestHeaders().getFirst("hash"));
            // Non-owners get 403 with length -1, which HttpServer sends as no body; the owner gets
            // all 70000 bytes.
            exchange.sendResponseHeaders(owner ? 200 : 403, owner ? audio.length : -1);
            if (owner) exchange.getResponseBody().write(audio);
            exchange.close();
        });
        media.start();
        try {
            String url = "http://127.0.0.1:" + media.getAddress().getPort() + "/song.mp3";
            FileDownloaderHelper.getInstance(app()).getTaskManager().addExternalWorkMonitorHandler(
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Progress messages store msg.what as the progress value; all other
                            // messages store msg.obj, the work state.
                            workStates.add(msg.obj == TaskManager.WorkState.OVERALL_PROGRESS ? msg.what : msg.obj);
                        }
                    });

            // no logged user: no hash header, the media server refuses, nothing is saved
            download(8, url);
            assertFalse(new File(app().getFilesDir(), "music/8").exists());

            hash[0] = logIn().getHash();
            // Must run after logIn, so the new hash is in the download headers before the next
            // task starts.
            FileDownloaderHelper.getInstance(app()).putUserHashIntoDownloadHeaders(app());
            download(7, url);
            byte[] saved = Files.readAllBytes(new File(app().getFilesDir(), "music/" + hash[0] + "/7").toPath());
            // The first 70000 saved bytes differ from the audio, so the file is not stored in
            // plain form; copyOf pads with zeros if the file is shorter.
            assertFalse(Arrays.equals(audio, Arrays.copyOf(saved, audio.length)));
            assertArrayEquals(audio, new DefaultCryptographyManager().decrypt(saved));
            // one of the two tasks saved (a failed one is not counted as done)
            assertTrue(workStates.contains(50));
        } finally {
            // Stops at once in finally, so the port is released even when an assertion fails.
            media.stop(0);
        }
    }
}
