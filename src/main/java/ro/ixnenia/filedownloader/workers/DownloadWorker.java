/*
 * Runs one download for a task on a worker thread and stores the fetched bytes back on the task.
 * If the task asks to skip work, it only marks the download started, reports 100 and completes.
 * Otherwise it opens an HTTP connection to the task item's URL and applies any optional request
 * headers. It reads the body while a PublishProgressRunnable reports progress, and retries up to
 * the worker's retry count when nothing arrives or memory runs out. Interruption is polled between
 * steps and raised as an InterruptedException, and both branches end by setting the final state,
 * clearing the task's current thread and clearing the interrupt flag.
 */
package ro.ixnenia.filedownloader.workers;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.ixnenia.filedownloader.Task;
import ro.ixnenia.filedownloader.utils.NetworkUtils;
import ro.ixnenia.filedownloader.utils.StreamUtils;

import timber.log.Timber;

@SuppressWarnings({
    "PMD.MethodCount"
})
public final class DownloadWorker extends AbstractWorker {
    // When true, run logs every header the connection will send, after the optional properties
    // have been applied.
    private boolean logRequestProperties = false;
    // Chunk size in bytes passed to StreamUtils for reading the response body.
    private static final int CHUNK_SIZE = 2048;

    // Extra request headers; null or empty means none are set, and entries with an empty key or
    // value are skipped.
    private HashMap<String, String> requestProperties;

    // The type set here is what every progress report from this worker carries.
    public DownloadWorker(Context context, DownloadWorkerTaskCallbacks task) {
        super(context, task);
        setType(Type.DOWNLOAD);
    }

    // Progress callback handed to the stream reader; it holds the worker only weakly, so once the
    // worker is collected run does nothing.
    public static class PublishProgressRunnable implements Runnable {
        private final WeakReference<DownloadWorker> weakReferenceDownloadWorker;
        private int progress;

        PublishProgressRunnable(final int progress,
                                final DownloadWorker downloadWorker
        ) {
            this.progress = progress;
            weakReferenceDownloadWorker = new WeakReference<>(downloadWorker);
        }

        @Override
        public void run() {
            DownloadWorker downloadWorker = weakReferenceDownloadWorker.get();
            if (downloadWorker != null) {
                downloadWorker.getTask().publishProgress(downloadWorker.getType(), getProgress());
            }
        }

        private int getProgress() {
            return progress;
        }

        /**
         * Changes the value the next run reports; the instance created in run starts at 0.
         */
        public void setProgress(final int progress) {
            this.progress = progress;
        }
    }

    @Override
    @SuppressWarnings("all")
    public void run() {
        super.run();
        // Skip path: no network access, but the task still sees started, then 100, then completed.
        if (getTask().skipWork()) {
            try {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                getTask().setState(Task.State.DOWNLOAD_STARTED);

                getTask().publishProgress(getType(), 100);

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            } catch (InterruptedException interrupted) {
                Timber.e(interrupted, null);
            } finally {
                // Completed is set even after an interruption, so a skipped task never ends in the
                // failed state.
                getTask().setState(Task.State.DOWNLOAD_COMPLETED);
                getTask().setCurrentThread(null);
                // Clears any pending interrupt flag so it does not carry over to the next use of
                // this thread.
                Thread.interrupted();
            }
        } else {
            // Starts from the bytes already on the task; each download attempt replaces this local
            // copy.
            byte[] downloadedBytes = getTask().getDownloadedBytes();

            try {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                getTask().setState(Task.State.DOWNLOAD_STARTED);

                InputStream inputStream = null;
                final long startTimer = SystemClock.elapsedRealtime();
                getTask().publishProgress(getType(), 0);

                int attempts = 0;
                // Each pass either breaks out or adds an attempt after an empty result or an
                // out-of-memory error; with 3 retries and three empty bodies the loop ends with no
                // data and the state becomes failed.
                while (attempts < getNumberOfRetries()) {
                    try {
                        if (getTask().getTaskItem().getUrl() != null) {
                            try {
                                // Missing network is raised as an interruption, so it skips the
                                // retry loop entirely and the outer catch logs it.
                                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                                    Timber.w(String.valueOf(Thread.currentThread().getId())
                                        + '.' + getTask().getTaskItem().getFileName()
                                        + " No internet access. File can not be downloaded."
                                    );
                                    throw new InterruptedException();
                                }

                                final URLConnection urlConnection = getTask().getTaskItem().getUrl().openConnection();

                                // The URL must open an HTTP(S) connection for this cast to hold;
                                // redirects are not followed, so a 3xx reply counts as a non-OK
                                // response below.
                                final HttpURLConnection httpConnection = ((HttpURLConnection) urlConnection);
                                httpConnection.setUseCaches(false);
                                httpConnection.setInstanceFollowRedirects(false);
                                httpConnection.setDoOutput(false);

                                if (useRequestProperties()) {
                                    for (Map.Entry<String, String> requestProperty : getRequestProperties().entrySet()) {
                                        if (requestProperty != null
                                            && !TextUtils.isEmpty(requestProperty.getKey())
                                            && !TextUtils.isEmpty(requestProperty.getValue())
                                        ) {
                                            httpConnection.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
                                        }
                                    }
                                }

                                if (logRequestProperties) {
                                    Timber.i("DownloadWorker >> request properties");
                                    Map<String, List<String>> requestProperties = httpConnection.getRequestProperties();
                                    for (Map.Entry<String, List<String>> requestProperty : requestProperties.entrySet()) {
                                        Timber.i(">> %s", requestProperty.getKey());
                                        for (String value : requestProperty.getValue()) {
                                            Timber.i(">>    %s", value);
                                        }
                                    }
                                }

                                if (Thread.interrupted()) {
                                    throw new InterruptedException();
                                }

                                final int responseCode;
                                try {
                                    // If the status cannot be read, run returns at once with no
                                    // retry; the outer finally still sets the state from the local
                                    // byte array.
                                    responseCode = httpConnection.getResponseCode();
                                } catch (Exception exception) {
                                    Timber.i("DownloadWorker >> httpConnection response code FAILED");
                                    httpConnection.disconnect();
                                    return;
                                }
                                Timber.i("DownloadWorker >> httpConnection response code: %d", responseCode);
                                // Only 200 is accepted; any other code, for example 206 or 304,
                                // ends run without retrying.
                                if (responseCode != HttpURLConnection.HTTP_OK) {
                                    httpConnection.disconnect();
                                    return;
                                }

                                inputStream = httpConnection.getInputStream();

                                if (Thread.interrupted()) {
                                    throw new InterruptedException();
                                }

                                // The content length can be -1 when the server sends none and is
                                // passed on unchanged; an empty returned array leads to a retry
                                // below.
                                downloadedBytes = StreamUtils.inputStreamToByteArrayWithProgress(
                                    inputStream,
                                    httpConnection.getContentLength(),
                                    CHUNK_SIZE,
                                    new PublishProgressRunnable(0, this)
                                );

                                if (Thread.interrupted()) {
                                    throw new InterruptedException();
                                }
                            } catch (IOException ioException) {
                                // An I/O error while connecting or reading ends run without
                                // retrying; the outer finally still sets the state.
                                Timber.e(ioException, null);
                                return;
                            } finally {
                                // Runs on every exit from the request, including returns and
                                // thrown exceptions, so an opened stream is always closed.
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Exception exception) {
                                        Timber.e(exception, null);
                                    }
                                }
                            }
                        }

                        // retry while a url is set but nothing was downloaded
                        if (getTask().getTaskItem().getUrl() != null
                            && (downloadedBytes == null || downloadedBytes.length <= 0)) {
                            attempts++;
                            continue;
                        }
                        // Reached after a non-empty download, or on the first pass when the item
                        // has no URL, so a null URL makes one pass and ends failed.
                        break;
                    } catch (OutOfMemoryError outOfMemoryError) {
                        Timber.e(String.valueOf(Thread.currentThread().getId())
                            + '.' + getTask().getTaskItem().getFileName()
                            + " Out of memory. Throttling."
                        );
                        // Out of memory: ask for a collection and back off for the worker's sleep
                        // time before counting another attempt; an interruption during the sleep
                        // ends run.
                        System.gc();
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                        try {
                            Thread.sleep(getSleepTimeMillis());
                        } catch (InterruptedException interrupted) {
                            return;
                        }
                        attempts++;
                    }
                }

                // Wall time across all attempts; for example 2500 ms is logged as TIME: 2.5 s.
                final long elapsedMillisTimer = (SystemClock.elapsedRealtime() - startTimer);
                Timber.i(String.valueOf(Thread.currentThread().getId())
                    + '.' + getTask().getTaskItem().getFileName()
                    + ' '
                    + String.format("TIME: %s", elapsedMillisTimer / 1000.0d + " s")
                );

                // 100 is published even when every attempt came back empty.
                getTask().publishProgress(getType(), 100);

                // Stores whatever the loop ended with, which may be null or empty.
                getTask().setDownloadedBytes(downloadedBytes);
            } catch (InterruptedException interrupted) {
                Timber.e(interrupted, null);
            } finally {
                // Completed needs both a URL and at least one byte; a null URL or a zero-length
                // array gives failed.
                getTask().setState(
                    (getTask().getTaskItem().getUrl() != null
                        && (downloadedBytes != null && downloadedBytes.length > 0))
                        ? Task.State.DOWNLOAD_COMPLETED : Task.State.DOWNLOAD_FAILED
                );
                getTask().setCurrentThread(null);
                Thread.interrupted();
            }
        }
    }

    @Override
    public DownloadWorkerTaskCallbacks getTask() {
        // Narrows the base task type; the constructor passes a DownloadWorkerTaskCallbacks to the
        // base class.
        return (DownloadWorkerTaskCallbacks) super.getTask();
    }

    private HashMap<String, String> getRequestProperties() {
        return requestProperties;
    }

    // True only for a non-null, non-empty map, which keeps the header loop from touching a null
    // map.
    private boolean useRequestProperties() {
        return getRequestProperties() != null && !getRequestProperties().isEmpty();
    }

    // Keeps the caller's map itself, so later changes to that map are seen by the next run.
    public void setRequestProperties(final HashMap<String, String> requestProperties) {
        this.requestProperties = requestProperties;
    }

    public void setLogRequestProperties(final boolean logRequestProperties) {
        this.logRequestProperties = logRequestProperties;
    }

    // What the worker needs beyond the base callbacks: read the earlier bytes before downloading
    // and store the result afterwards.
    public interface DownloadWorkerTaskCallbacks extends AbstractWorkerTaskCallbacks {
        byte[] getDownloadedBytes();
        void setDownloadedBytes(final byte[] downloadedBytes);
    }
}
