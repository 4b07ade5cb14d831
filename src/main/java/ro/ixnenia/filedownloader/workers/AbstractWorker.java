package ro.ixnenia.filedownloader.workers;

import android.content.Context;

import androidx.annotation.CallSuper;

import ro.ixnenia.filedownloader.AbstractTaskItem;
import ro.ixnenia.filedownloader.Task;

/*
 * Worker abstract class.
 */
public abstract class AbstractWorker implements Runnable {

    /**
     * The type stays null until a subclass calls setType.
     */
    public enum Type {
        DOWNLOAD, ENCRYPTION, SAVE
    }

    // Use this object to get hold of the current Thread
    private AbstractWorkerTaskCallbacks task;

    // Context required by the workers
    private Context context;

    // Type of the Worker
    private Type type;

    interface AbstractWorkerTaskCallbacks {

        void setCurrentThread(Thread thread);

        AbstractTaskItem getTaskItem();

        boolean skipWork();

        void setState(Task.State state);

        void publishProgress(Type type, int progressValue);
    }

    AbstractWorker(Context context, AbstractWorkerTaskCallbacks task) {

        this.context = context;

        this.task = task;
    }

    /**
     * Subclasses must call this first, so the task holds the running thread before any work starts
     * and the thread drops to background priority.
     */
    @CallSuper
    @Override
    public void run() {

        // Hands the current Thread to the task
        task.setCurrentThread(Thread.currentThread());

        // Lowers the current Thread to background priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    protected Context getContext() {

        return context;
    }

    protected AbstractWorkerTaskCallbacks getTask() {

        return task;
    }

    protected Type getType() {

        return type;
    }

    protected void setType(Type type) {

        this.type = type;
    }

    /*
     * Defines total retries for a failed job
     * @return Number of retries
     */
    int getNumberOfRetries() {

        return 2;
    }

    /*
     * Defines how long a worker should sleep between failed jobs
     * @return number of milliseconds to sleep
     */
    long getSleepTimeMillis() {

        return 250;
    }

}
