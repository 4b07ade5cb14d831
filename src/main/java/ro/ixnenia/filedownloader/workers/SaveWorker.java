package ro.ixnenia.filedownloader.workers;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import ro.ixnenia.filedownloader.Task;
import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;

import timber.log.Timber;

/**
 * Writes the task's encrypted bytes to the intermediate directory under the task item's file name.
 * It tries up to getNumberOfRetries() times.
 */
public final class SaveWorker extends AbstractWorker {
    @SuppressWarnings("WeakerAccess")
    public SaveWorker(@NonNull Context context, @NonNull SaveWorkerTaskCallbacks task) {
        super(context, task);
        setType(AbstractWorker.Type.SAVE);
    }

    @NonNull
    @Override
    public SaveWorkerTaskCallbacks getTask() {
        // The constructor only accepts SaveWorkerTaskCallbacks, so this cast matches what was
        // passed in.
        return (SaveWorkerTaskCallbacks) super.getTask();
    }

    @Override
    public void run() {
        super.run();

        //Skip the whole work and just mark it as completed!
        if (getTask().skipWork()) {
            try {
                //noinspection ConstantIfStatement,ConstantConditions
                if (true) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    getTask().setState(Task.State.SAVE_STARTED);

                    // publish the task progress
                    getTask().publishProgress(getType(), 100);

                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
            } catch(InterruptedException ie) {
                Timber.e(ie, null);
            } finally {
                // The skip path always reports SAVE_COMPLETED, even when it was interrupted.
                getTask().setState(Task.State.SAVE_COMPLETED);
                getTask().setCurrentThread(null);
                // Clears the interrupt status so it does not carry over into later work on this
                // thread.
                Thread.interrupted();
            }

            return;
        }

        final byte[] encryptedData = getTask().getEncryptedBytes();
        // Starts as failed so every early return, interruption or run of failed attempts ends in
        // SAVE_FAILED. Only the success check inside the loop clears it.
        boolean bSaveError = true;

        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            getTask().setState(Task.State.SAVE_STARTED);

            final long startTS = SystemClock.elapsedRealtime();
            {
                // publish the task progress
                getTask().publishProgress(getType(), 0);
            }

            //trying to save the data to file
            for (int i = 0; i < getNumberOfRetries(); i++) {
                try {
                    //Before saving to file, check if it is available to store this file.
                    //If there is no space available pass that information back to the client,
                    //so that, it could be handled accordingly.
                    final String intermediateFilePath = FileProviderUtils.getFilesDirPath(
                            getContext()
                            , getTask().getTaskItem().getIntermediateFilePath()
                    );

                    // the finally block marks the save as failed
                    if (intermediateFilePath == null || intermediateFilePath.length() == 0) {
                        return;
                    }

                    // A path made only of whitespace is rejected as well.
                    if (intermediateFilePath.trim().length() == 0) {
                        return;
                    }

                    final File dir = new File(intermediateFilePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    if (!FileProviderUtils.hasDirSpaceAvailableFor(
                            getContext()
                            , dir
                            , encryptedData.length
                    )) {
                        Timber.w(Thread.currentThread().getId() + "." + getTask().getTaskItem().getFileName() + " Insufficient disk space. File can not be saved.");

                        getTask().onLowDiskSpace();

                        // Low disk space gives up at once without retrying, and the finally block
                        // marks the save as failed.
                        return;
                    }

                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    File postFile = new File(dir, getTask().getTaskItem().getFileName());
                    boolean bWritten = false;
                    //Write the data to file
                    {
                        OutputStream out = null;

                        // A write IOException is logged and the attempt counts as not saved.
                        try {
                            out = getContext().getContentResolver().openOutputStream(Uri.fromFile(postFile), "w");

                            out.write(encryptedData);

                            out.close();
                            bWritten = true;
                        } catch (IOException ioe) {
                            Timber.e(ioe, null);
                        } finally {
                            if(out != null) {
                                try {
                                    out.close();
                                } catch (IOException ioe) {
                                    Timber.e(ioe, null);
                                }
                            }
                        }

                        // A partly written or older file would later be taken as saved, since
                        // executeTask skips the work when the file exists.
                        if (!bWritten) {
                            postFile.delete();
                        }
                    }

                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    // An attempt counts as saved only if the write finished, the data is non-empty
                    // and the written file exists with a non-zero length. An empty payload
                    // therefore uses up every retry and ends as SAVE_FAILED.
                    if (bWritten && encryptedData.length > 0 && postFile.exists() && postFile.length() > 0) {
                        bSaveError = false;
                        break;
                    }
                } catch (OutOfMemoryError oome) {
                    Timber.e(Thread.currentThread().getId() + "." + getTask().getTaskItem().getFileName() + " Out of memory. Throttling.");
                    // An out-of-memory attempt still counts toward the retries. The worker waits
                    // getSleepTimeMillis() before the next attempt.
                    System.gc();

                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    try {
                        Thread.sleep(getSleepTimeMillis());
                    } catch (InterruptedException e) {
                        //interrupted while throttling: stop saving
                        return;
                    }
                }
            }

            {
                final long endTS = SystemClock.elapsedRealtime();

                // Logs the duration in seconds, e.g. 1500 ms elapsed gives "TIME: 1.5 s".
                Timber.i(Thread.currentThread().getId() + "." + getTask().getTaskItem().getFileName() + " " + String.format("TIME: %s", ((endTS - startTS) / 1000.0) + " s"));

                // publish the task progress only for a saved file
                if (!bSaveError) {
                    getTask().publishProgress(getType(), 100);
                }
            }
        } catch(InterruptedException ie) {
            Timber.e(ie, null);
        } finally {
            getTask().setState(
                     bSaveError
                            ? Task.State.SAVE_FAILED
                            : Task.State.SAVE_COMPLETED
            );
            getTask().setCurrentThread(null);
            Thread.interrupted();
        }
    }

    /**
     * The task reports low disk space through onLowDiskSpace and supplies the bytes to write.
     */
    public interface SaveWorkerTaskCallbacks extends AbstractWorker.AbstractWorkerTaskCallbacks {
        void onLowDiskSpace();
        @NonNull
        byte[] getEncryptedBytes();
    }
}
