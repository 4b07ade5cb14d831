/*
 * Process-wide owner of the file-download TaskManager. Setup configures the manager in one pass:
 * request logging, a "hash" header taken from the logged-in user, a DefaultCryptographyManager,
 * and a handler. That handler reacts to low disk space by cancelling every task and warning the
 * user. getInstance recreates the manager if the field is null. The nested handlers turn
 * TaskManager messages into log output and user warnings, and keep only weak references to their
 * context and owner.
 */
package com.lanvonix.helpers.filedownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanvonix.R;
import com.lanvonix.helpers.UserHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ro.ixnenia.filedownloader.AbstractTaskItem;
import ro.ixnenia.filedownloader.Task;
import ro.ixnenia.filedownloader.TaskManager;
import ro.ixnenia.filedownloader.utils.crypto.DefaultCryptographyManager;

import timber.log.Timber;

public class FileDownloaderHelper {

    private TaskManager taskManager;

    private static FileDownloaderHelper sInstance;

    /**
     * Only the application context is kept, so the singleton does not retain an activity.
     */
    public static FileDownloaderHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileDownloaderHelper(context.getApplicationContext());
        }

        // Keeps the rule that a returned instance always has a task manager.
        if (sInstance.taskManager == null) {
            sInstance.initTaskManager(context.getApplicationContext());
        }

        return sInstance;
    }

    private FileDownloaderHelper(Context context) {
        this.initTaskManager(context.getApplicationContext());
    }

    /**
     * A new manager starts unconfigured, so every setting is reapplied here; taskManager must be
     * assigned first because the header step writes to it.
     */
    private void initTaskManager(Context context) {
        this.taskManager = new TaskManager(context.getApplicationContext());
        this.taskManager.setLogDownloadRequestProperties(true);
        this.putUserHashIntoDownloadHeaders(context);

        this.taskManager.setCryptographyManager(new DefaultCryptographyManager());

        this.taskManager.addExternalLowDiskSpaceHandler(new LowDiskSpaceHandler(context, this));
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * Does nothing when no user is logged in, leaving any earlier request properties in place.
     * Otherwise it sets a map holding a single "hash" entry from the user record. Call it again
     * after login so downloads carry the new hash.
     */
    public void putUserHashIntoDownloadHeaders(Context context) {
        if (!UserHelper.getInstance(context).userIsLogged()) {
            return;
        }

        HashMap<String, String> downloadRequestProperties = new HashMap<>();
        downloadRequestProperties.put("hash", UserHelper.getInstance(context).getLoggedUser().getHash());
        this.taskManager.setDownloadRequestProperties(downloadRequestProperties);
    }

    /**
     * Receives low-disk-space messages whose obj is the affected task item; weak references let
     * the context and helper be collected.
     */
    private static class LowDiskSpaceHandler extends Handler {
        private WeakReference<Context> contextWeakReference;
        private WeakReference<FileDownloaderHelper> weakReference;

        public LowDiskSpaceHandler(Context context, FileDownloaderHelper helper) {
            this.contextWeakReference = new WeakReference<>(context);
            this.weakReference = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractTaskItem task = (AbstractTaskItem) msg.obj;
            Timber.i("Low disk space reported for %s", task.getFileName());
            Context context = contextWeakReference.get();
            if (context != null) {
                // The toast is shown first, whether or not the helper still exists.
                Toast.makeText(context, context.getString(R.string.low_disk_space), Toast.LENGTH_LONG).show();
            }
            FileDownloaderHelper helper = weakReference.get();
            if (helper != null) {
                if (helper.taskManager != null) {
                    // Cancels every task in the manager, not only the one carried in msg.obj.
                    helper.taskManager.cancelAllTasks();
                }
                // If the dialog cannot be shown, for example because the context is not an
                // activity, the catch shows the warning as a toast instead.
                try {
                    if (context != null) {
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.warning))
                                .setMessage(context.getString(R.string.low_disk_space))
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    }
                } catch (Exception e) {
                    if (context != null) {
                        Toast.makeText(context, context.getString(R.string.low_disk_space), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Logs per-stage progress for a task. It expects the stage under "bundle_key_progress_type" in
     * the message data and the task item in obj; messages without that key or with a null stage
     * are ignored.
     */
    private static class ProgressHandler<T> extends Handler {
        private WeakReference<Context> contextWeakReference;
        private WeakReference<T> weakReference;

        public ProgressHandler(Context context, T activity) {
            this.contextWeakReference = new WeakReference<>(context);
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null && data.containsKey("bundle_key_progress_type")) {
                Task.ProgressType progressType = (Task.ProgressType) data.getSerializable("bundle_key_progress_type");
                if (progressType != null) {
                    AbstractTaskItem task = (AbstractTaskItem) msg.obj;
                    switch (progressType) {
                        // A scheduled task has no progress to log yet.
                        case SCHEDULED:
                            break;
                        case DOWNLOAD:
                            // Example: task "a.mp3" at 50 in DOWNLOAD logs "a.mp3 DownloadWorker
                            // 50 %".
                            Timber.i("%s DownloadWorker %d %%", task.getFileName(), task.getProgress(progressType));
                            break;
                        case ENCRYPTION:
                            Timber.i("%s EncryptionWorker %d %%", task.getFileName(), task.getProgress(progressType));
                            break;
                        case SAVE:
                            Timber.i("%s SaveWorker %d %%", task.getFileName(), task.getProgress(progressType));
                            break;
                        default:
                            super.handleMessage(msg);
                            break;
                    }
                    task.getProgress(progressType);
                }
            }
        }
    }

    /**
     * Handles overall work state, with the state enum in obj. For OVERALL_PROGRESS the percentage
     * arrives in msg.what; for example, what=40 logs "Overall Progress 40 %".
     */
    private static class WorkMonitorHandler<T> extends Handler {
        private WeakReference<Context> contextWeakReference;
        private WeakReference<T> weakReference;

        public WorkMonitorHandler(Context context, T activity) {
            this.contextWeakReference = new WeakReference<>(context);
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskManager.WorkState workState = (TaskManager.WorkState) msg.obj;
            switch (workState) {
                case TASKS_IN_PROGRESS:
                    break;
                case OVERALL_PROGRESS:
                    int overallProgress = msg.what;
                    Timber.d("Overall Progress %d %%", overallProgress);
                    break;
                case ALL_TASKS_COMPLETED:
                    Timber.d("all tasks completed");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
