/*
 * Drives one item through three workers, for download, encryption and save, by acting as the
 * callback object each of them is built with. Workers report state and progress through setState
 * and publishProgress. Progress is stored on the item first and then, like state, forwarded to the
 * shared TaskManager. The downloaded and encrypted byte arrays live here so workers can exchange
 * them through the getters and setters, and recycle drops them. initTask must run before progress
 * is published or the task is compared or hashed, since those read the item.
 */
package ro.ixnenia.filedownloader;

import android.content.Context;

import java.util.HashMap;

import ro.ixnenia.filedownloader.utils.crypto.AbstractCryptographyManager;
import ro.ixnenia.filedownloader.workers.AbstractWorker;
import ro.ixnenia.filedownloader.workers.DownloadWorker;
import ro.ixnenia.filedownloader.workers.EncryptionWorker;
import ro.ixnenia.filedownloader.workers.SaveWorker;

import timber.log.Timber;

public class Task implements DownloadWorker.DownloadWorkerTaskCallbacks,
        EncryptionWorker.EncryptionWorkerTaskCallbacks,
        SaveWorker.SaveWorkerTaskCallbacks {

    /**
     * Lists every state except the three FAILED states and SAVE_COMPLETED.
     */
    static final State[] RUNNING_STATES = new State[]{
            State.SCHEDULED, State.DOWNLOAD_STARTED, State.DOWNLOAD_COMPLETED,
            State.ENCRYPTION_STARTED, State.ENCRYPTION_COMPLETED,
            State.SAVE_STARTED
    };

    private AbstractTaskItem taskItem;

    private Runnable downloadRunnable;

    private Runnable encryptionRunnable;

    private Runnable saveRunnable;

    /**
     * Read and written only inside blocks synchronized on the TaskManager, so any thread holding
     * that lock sees a consistent value.
     */
    private Thread mCurrentThread;

    private byte[] downloadedBytes;

    private byte[] encryptedBytes;

    private final TaskManager taskManager;

    private boolean skipWork;

    Task(Context context, TaskManager taskManager) {
        this.taskManager = taskManager;
        downloadRunnable = new DownloadWorker(context, this);
        // Built with no cryptography manager; setCryptographyManager supplies one later.
        encryptionRunnable = new EncryptionWorker(context, this, null);
        saveRunnable = new SaveWorker(context, this);
    }

    void initTask(AbstractTaskItem taskItem) {
        this.taskItem = taskItem;
        setState(State.SCHEDULED);
        // A null worker type maps to ProgressType.SCHEDULED, so this records 0 for the scheduled
        // stage on the item and reports it to the manager.
        publishProgress(null, 0);
    }

    @Override
    public AbstractTaskItem getTaskItem() {
        return taskItem;
    }

    @Override
    public void setState(State state) {
        handleState(state);
    }

    @Override
    public void publishProgress(AbstractWorker.Type workerType, int progress) {
        handleProgress(ProgressType.getByWorkerType(workerType), progress);
    }

    @Override
    public boolean skipWork() {
        return isSkipWork();
    }

    @Override
    public byte[] getDownloadedBytes() {
        return downloadedBytes;
    }

    @Override
    public void setDownloadedBytes(byte[] downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    @Override
    public byte[] getEncryptedBytes() {
        return encryptedBytes;
    }

    @Override
    public void onLowDiskSpace() {
        taskManager.onLowDiskSpace(this);
    }

    @Override
    public void setEncryptedBytes(byte[] encryptedBytes) {
        this.encryptedBytes = encryptedBytes;
    }

    private void handleState(State state) {
        taskManager.handleState(this, state);
    }

    /**
     * Storing on the item first means the manager already reads the new value when it is notified.
     */
    private void handleProgress(ProgressType progressType, int progress) {
        getTaskItem().setProgress(progressType, progress);
        taskManager.handleProgress(this, progressType, progress);
    }

    Runnable getDownloadRunnable() {
        return downloadRunnable;
    }

    Runnable getEncryptionRunnable() {
        return encryptionRunnable;
    }

    Runnable getSaveRunnable() {
        return saveRunnable;
    }

    Thread getCurrentThread() {
        synchronized (taskManager) {
            return mCurrentThread;
        }
    }

    @Override
    public void setCurrentThread(Thread thread) {
        synchronized (taskManager) {
            mCurrentThread = thread;
        }
    }

    /**
     * Only the byte buffers are released, so the task no longer holds file contents; the workers
     * and the item are kept for reuse through initTask.
     */
    void recycle() {
        downloadedBytes = null;
        encryptedBytes = null;
    }

    void setDownloadRequestProperties(HashMap<String, String> requestProperties) {
        if (getDownloadRunnable() != null) {
            ((DownloadWorker) getDownloadRunnable()).setRequestProperties(requestProperties);
        }
    }

    void setLogDownloadRequestProperties(boolean log) {
        if (getDownloadRunnable() != null) {
            ((DownloadWorker) getDownloadRunnable()).setLogRequestProperties(log);
        }
    }

    /**
     * A failing cast or setter is logged rather than thrown, leaving the encryption worker's
     * previous manager in place.
     */
    void setCryptographyManager(AbstractCryptographyManager cryptographyManager) {
        try {
            ((EncryptionWorker) getEncryptionRunnable()).setCryptographyManager(cryptographyManager);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    private boolean isSkipWork() {
        return skipWork;
    }

    void setSkipWork(boolean skipWork) {
        this.skipWork = skipWork;
    }

    /**
     * Two tasks are equal when their items' URLs are equal, following AbstractTaskItem.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Task)) return false;
        Task task = (Task) o;
        return this.getTaskItem().equals(task.getTaskItem());
    }

    @Override
    public int hashCode() {
        return getTaskItem().hashCode();
    }

    public enum State {
        SCHEDULED,
        DOWNLOAD_FAILED, DOWNLOAD_STARTED, DOWNLOAD_COMPLETED,
        ENCRYPTION_FAILED, ENCRYPTION_STARTED, ENCRYPTION_COMPLETED,
        SAVE_FAILED, SAVE_STARTED, SAVE_COMPLETED,
    }

    public enum ProgressType {
        SCHEDULED,
        DOWNLOAD,
        ENCRYPTION,
        SAVE;

        /**
         * Example: DOWNLOAD maps to DOWNLOAD, while null or any type not listed maps to SCHEDULED.
         */
        public static ProgressType getByWorkerType(AbstractWorker.Type workerType) {
            if (workerType == null) {
                return SCHEDULED;
            }

            switch (workerType) {
                case DOWNLOAD:
                    return DOWNLOAD;
                case ENCRYPTION:
                    return ENCRYPTION;
                case SAVE:
                    return SAVE;
                default:
                    return SCHEDULED;
            }
        }
    }

}
