package ro.ixnenia.filedownloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;
import ro.ixnenia.filedownloader.utils.ArrayUtils;
import ro.ixnenia.filedownloader.utils.crypto.AbstractCryptographyManager;

import timber.log.Timber;

/**
 * Runs each task through three stages, download, encryption and save, each on its own thread pool.
 * A stage is started only when the previous stage's completed state is handled on the main thread.
 */
public class TaskManager {

    /**
     * Defines a set of possible pre start policy for core threads
     */
    private enum CoreThreadsPreStartPolicy {
        /**
         * Start only one thread
         */
        ONE,

        /**
         * Start all core threads
         */
        ALL
    }

    /**
     * Work monitor messages carry this value in obj; only OVERALL_PROGRESS also sets what, to a
     * percentage.
     */
    public enum WorkState {
        /**
         * Progress tracking for the complete work.
         */
        OVERALL_PROGRESS,

        /**
         * There are still tasks in progress.
         */
        TASKS_IN_PROGRESS,

        /**
         * All tasks completed.
         */
        ALL_TASKS_COMPLETED
    }

    // Manager data
    private final BlockingQueue<Runnable> downloadWorkQueue;
    private final BlockingQueue<Runnable> encryptionWorkQueue;
    private final BlockingQueue<Runnable> saveWorkQueue;
    /**
     * Pool of recycled Task objects for reuse by addTask, not pending work.
     */
    private final Queue<Task> recycledTasks;
    private final ThreadPoolExecutor downloadThreadPool;
    private final ThreadPoolExecutor encryptionThreadPool;
    private final ThreadPoolExecutor saveThreadPool;

    private Handler taskStateHandler;
    private Handler taskProgressHandler;
    private Handler diskSpaceNotificationsHandler;

    /**
     * Latest state per task item. It is written only by TaskStateHandler, on the main thread.
     */
    private volatile HashMap<AbstractTaskItem, Task.State> taskStateMonitor;
    private volatile Set<Task> completedTasks;
    /**
     * Tasks handed to executeTask and not yet saved or failed; cancelAllTasks works on this list.
     */
    private volatile ArrayList<Task> cancellableTasks;
    private List<Handler> externalWorkMonitorHandlers;
    private List<Handler> externalProgressHandlers;
    /**
     * Stays null until the first addExternalLowDiskSpaceHandler call.
     */
    private List<Handler> externalLowDiskSpaceHandlers;

    /**
     * tasksCount counts executed tasks, while completedTasksCount counts saved ones.
     * cancelAllTasks sets both back to 0.
     */
    private int tasksCount;
    private int completedTasksCount;

    private boolean logDownloadRequestProperties = false;

    private Context context;
    private AbstractCryptographyManager cryptographyManager;
    private HashMap<String, String> downloadRequestProperties;

    // ThreadPool settings
    private static class TaskThreadPoolExecutor extends ThreadPoolExecutor {
        // manager settings
        private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
        private static final int CORE_POOL_SIZE = 4;
        private static final int MAXIMUM_POOL_SIZE = 8;
        private static final int KEEP_ALIVE_TIME = 1;
        private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        /**
         * Each pool gets at least 4 core threads, and more on devices with more cores.
         */
        private static final int RUNTIME_CORE_POOL_SIZE = Math.max(CORE_POOL_SIZE, NUMBER_OF_CORES);
        /**
         * With 2 cores this gives 4 core and 8 maximum threads; with 12 cores both are 12. The
         * maximum is never below the core size, so the super constructor's maximumPoolSize <
         * corePoolSize check cannot fail.
         */
        private static final int RUNTIME_MAX_POOL_SIZE = Math.max(NUMBER_OF_CORES, MAXIMUM_POOL_SIZE);

        /**
         * Creates a new {@code ThreadPoolExecutor} with the given initial
         * parameters and default thread factory and rejected execution handler.
         * It may be more convenient to use one of the {@link Executors} factory
         * methods instead of this general purpose constructor.
         *
         * @param workQueue the queue to use for holding tasks before they are
         *                  executed.  This queue will hold only the {@code Runnable}
         *                  tasks submitted by the {@code execute} method.
         * @throws IllegalArgumentException if one of the following holds:<br>
         *                                  {@code corePoolSize < 0}<br>
         *                                  {@code keepAliveTime < 0}<br>
         *                                  {@code maximumPoolSize <= 0}<br>
         *                                  {@code maximumPoolSize < corePoolSize}
         * @throws NullPointerException     if {@code workQueue}
         *                                  is null
         */
        public TaskThreadPoolExecutor(BlockingQueue<Runnable> workQueue) {
            super(RUNTIME_CORE_POOL_SIZE, RUNTIME_MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, workQueue);
        }

        /**
         * Creates a new {@code ThreadPoolExecutor} with the given initial
         * parameters and default rejected execution handler.
         *
         * @param workQueue     the queue to use for holding tasks before they are
         *                      executed.  This queue will hold only the {@code Runnable}
         *                      tasks submitted by the {@code execute} method.
         * @param threadFactory the factory to use when the executor
         *                      creates a new thread
         * @throws IllegalArgumentException if one of the following holds:<br>
         *                                  {@code corePoolSize < 0}<br>
         *                                  {@code keepAliveTime < 0}<br>
         *                                  {@code maximumPoolSize <= 0}<br>
         *                                  {@code maximumPoolSize < corePoolSize}
         * @throws NullPointerException     if {@code workQueue}
         *                                  or {@code threadFactory} is null
         */
        public TaskThreadPoolExecutor(BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
            super(RUNTIME_CORE_POOL_SIZE, RUNTIME_MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, workQueue, threadFactory);
        }

        /**
         * Creates a new {@code ThreadPoolExecutor} with the given initial
         * parameters and default thread factory.
         *
         * @param workQueue the queue to use for holding tasks before they are
         *                  executed.  This queue will hold only the {@code Runnable}
         *                  tasks submitted by the {@code execute} method.
         * @param handler   the handler to use when execution is blocked
         *                  because the thread bounds and queue capacities are reached
         * @throws IllegalArgumentException if one of the following holds:<br>
         *                                  {@code corePoolSize < 0}<br>
         *                                  {@code keepAliveTime < 0}<br>
         *                                  {@code maximumPoolSize <= 0}<br>
         *                                  {@code maximumPoolSize < corePoolSize}
         * @throws NullPointerException     if {@code workQueue}
         *                                  or {@code handler} is null
         */
        public TaskThreadPoolExecutor(BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
            super(RUNTIME_CORE_POOL_SIZE, RUNTIME_MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, workQueue, handler);
        }

        /**
         * Creates a new {@code ThreadPoolExecutor} with the given initial
         * parameters.
         *
         * @param workQueue     the queue to use for holding tasks before they are
         *                      executed.  This queue will hold only the {@code Runnable}
         *                      tasks submitted by the {@code execute} method.
         * @param threadFactory the factory to use when the executor
         *                      creates a new thread
         * @param handler       the handler to use when execution is blocked
         *                      because the thread bounds and queue capacities are reached
         * @throws IllegalArgumentException if one of the following holds:<br>
         *                                  {@code corePoolSize < 0}<br>
         *                                  {@code keepAliveTime < 0}<br>
         *                                  {@code maximumPoolSize <= 0}<br>
         *                                  {@code maximumPoolSize < corePoolSize}
         * @throws NullPointerException     if {@code workQueue}
         *                                  or {@code threadFactory} or {@code handler} is null
         */
        public TaskThreadPoolExecutor(BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
            super(RUNTIME_CORE_POOL_SIZE, RUNTIME_MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, workQueue, threadFactory, handler);
        }
    }

    public TaskManager(Context context, CoreThreadsPreStartPolicy preStartPolicy) {
        this(context);
        // A null policy makes this switch throw NullPointerException. Prestarting creates the
        // threads now, in each of the three pools, instead of on the first execute().
        switch (preStartPolicy) {
            case ONE:
                prestartCoreThread();
                break;
            case ALL:
                prestartAllCoreThreads();
                break;
        }
    }

    public TaskManager(Context context) {

        this.context = context;

        // Instantiate the queues.
        downloadWorkQueue = new LinkedBlockingQueue<>();
        encryptionWorkQueue = new LinkedBlockingQueue<>();
        saveWorkQueue = new LinkedBlockingQueue<>();

        // Tasks are offered to this queue on the main thread and polled on whatever thread calls
        // addTask, so it must be a thread-safe queue.
        recycledTasks = new LinkedBlockingQueue<>();

        // Instantiate the threadPools.
        downloadThreadPool = new TaskThreadPoolExecutor(downloadWorkQueue);
        // The queues passed in are unbounded LinkedBlockingQueues, so once the core threads are
        // busy new work waits in the queue. The pools do not grow toward the maximum size, and
        // execute() is rejected only after shutdown.
        encryptionThreadPool = new TaskThreadPoolExecutor(encryptionWorkQueue);
        saveThreadPool = new TaskThreadPoolExecutor(saveWorkQueue);

        // We need to Override handleMessage()
        taskStateHandler = new TaskStateHandler(Looper.getMainLooper(), this);
        // Both handlers use the main looper, so state and progress messages from worker threads
        // are handled on the main thread in the order they are sent.
        taskProgressHandler = new TaskProgressHandler(Looper.getMainLooper(), this);

        // We need to Override handleMessage() - to propagate events to external handlers
        diskSpaceNotificationsHandler = new DiskSpaceNotificationHandler(Looper.getMainLooper(), this);

        taskStateMonitor = new HashMap<>();
        completedTasks = new HashSet<>();
        cancellableTasks = new ArrayList<>();

        externalWorkMonitorHandlers = new ArrayList<>();
        externalProgressHandlers = new ArrayList<>();

        resetOverallProgress();
        // No external handler is registered yet, so this publish sends nothing.
        publishOverallProgress();
    }

    private void prestartCoreThread() {
        this.downloadThreadPool.prestartCoreThread();
        this.encryptionThreadPool.prestartCoreThread();
        this.saveThreadPool.prestartCoreThread();
    }

    private void prestartAllCoreThreads() {
        this.downloadThreadPool.prestartAllCoreThreads();
        this.encryptionThreadPool.prestartAllCoreThreads();
        this.saveThreadPool.prestartAllCoreThreads();
    }

    /**
     * Reuses a recycled Task when one is waiting and builds a new one otherwise; the context
     * argument is used only for a new Task. The request properties, the logging flag and the
     * cryptography manager are read from this manager at this moment.
     */
    public Task addTask(Context context, AbstractTaskItem taskItem) {
        Task task = recycledTasks.poll();

        if (task == null) {
            task = new Task(context, this);
        }

        task.initTask(taskItem);

        // Share (given) downloadRequestProperties with the task
        task.setDownloadRequestProperties(this.getDownloadRequestProperties());

        task.setLogDownloadRequestProperties(this.logDownloadRequestProperties());

        // Share the cryptography manager with the task
        task.setCryptographyManager(this.getCryptographyManager());

        return task;
    }

    /**
     * The task is counted and listed before execute(), so it can be cancelled as soon as it can
     * start. A rejected task stays counted; its failure arrives as a DOWNLOAD_FAILED state
     * message, whose handling takes it off the list.
     */
    public void executeTask(Task task) {

        // Check if file exists - we skip this work if file exists
        File f = FileProviderUtils.getFile(context, task.getTaskItem());
        // When getFile gives null the task is not marked to skip.
        if (f != null && f.exists()) {
            // Skipping is only flagged; the download runnable is still submitted below.
            task.setSkipWork(true);
        }

        synchronized (this) {
            // Increase tasks count
            incrementTasksCount();

            // Save task in the cancellable tasks list
            cancellableTasks.add(task);
        }

        try {
            // An attempt is made to execute the download Runnable.
            // Here's where the request to start the download happens, specifically when execute() is called.
            downloadThreadPool.execute(task.getDownloadRunnable());
        } catch (RejectedExecutionException e) {
            // If attempting to download the file results in an error,
            // fire the state change event immediately
            handleState(task, Task.State.DOWNLOAD_FAILED);
            Timber.e(e, null);
        }
    }

    public void startTask(Context context, AbstractTaskItem taskItem) {
        Task task = addTask(context, taskItem);
        executeTask(task);
    }

    /**
     * Cancels all the running tasks (or those in process)
     */
    public void cancelAllTasks() {

        // Remove downloads from the queues and pools
        synchronized (this) {
            // When the list is empty nothing below runs, including the queue clearing and the
            // progress reset.
            if (cancellableTasks != null && !cancellableTasks.isEmpty()) {
                for (Task task : cancellableTasks) {

                    // Trying to interrupt running task
                    Thread thread = task.getCurrentThread();

                    if (thread != null)
                        thread.interrupt();

                    // Removing the task from the thread pools
                    try {
                        // remove() takes only runnables still waiting in a queue. A runnable that
                        // is already running is reached only by the interrupt above.
                        downloadThreadPool.remove(task.getDownloadRunnable());
                        encryptionThreadPool.remove(task.getEncryptionRunnable());
                        saveThreadPool.remove(task.getSaveRunnable());
                    } catch (Exception e) {
                        Timber.e(e, null);
                    }

                    // Tasks already saved keep their progress. All others get a scheduled progress
                    // that publishes SCHEDULED with value 0 when run.
                    if (!Task.State.SAVE_COMPLETED.equals(taskStateMonitor.get(task.getTaskItem()))) {
                        // Reset progress so we don't notify listeners that the task is in progress
                        task.getTaskItem().setProgressForTaskScheduled(new AbstractTaskItem.PublishProgressRunnable(task) {
                            @Override
                            public void run() {
                                TaskManager.this.handleProgress(getTask(), Task.ProgressType.SCHEDULED, 0);
                            }
                        });
                    }

                    // Update tasks count
                    decrementTasksCount();
                }

                // Clear cancellable tasks
                cancellableTasks.clear();

                // Clear all work queues and the recycled tasks queue
                try {
                    downloadWorkQueue.clear();
                    encryptionWorkQueue.clear();
                    saveWorkQueue.clear();
                    // Clearing the reuse queue drops recycled Task objects, so later addTask calls
                    // build new ones.
                    recycledTasks.clear();
                } catch(Exception e) {
                    Timber.e(e, null);
                }

                // Reset progress info
                resetOverallProgress();

                return;
            }
        }
    }

    private void recycleTask(Task task) {
        // The task is recycled before it is offered, so addTask never takes it while it still
        // holds its previous state.
        task.recycle();
        recycledTasks.offer(task);
    }

    private boolean hasRunningTasks() {

        // Entries are only added or overwritten, never removed, so each item keeps its last state.
        // Finished items are simply not in Task.RUNNING_STATES.
        for (AbstractTaskItem taskItem : taskStateMonitor.keySet()) {
            // Current state
            Task.State currentState = taskStateMonitor.get(taskItem);

            if (ArrayUtils.inArray(currentState, Task.RUNNING_STATES)) {
                // There is a task in progress
                return true;
            }
        }

        return false;
    }

    private void notifyIfNoMoreRunningTasks() {
        // Called after the finishing task's own state has been stored, so that task no longer
        // counts as running.
        if (!hasRunningTasks())
            sendMessageToExternalWorkMonitorHandler(WorkState.ALL_TASKS_COMPLETED);
    }

    /**
     * Nothing happens unless the task's own item equals the given item. Only the download stage is
     * removed; the counts, the cancellable list and the state monitor are left as they are.
     */
    public void removeDownload(Task downloaderTask, AbstractTaskItem taskItem) {

        // If the Task is valid and belongs to the given task item, interrupt its thread
        if (downloaderTask != null && downloaderTask.getTaskItem().equals(taskItem)) {
            synchronized (this) {

                Thread thread = downloaderTask.getCurrentThread();
                if (thread != null)
                    thread.interrupt();
            }

            // Remove the task from the download queue
            downloadThreadPool.remove(downloaderTask.getDownloadRunnable());
        }
    }


    /**
     * cancelAllTasks runs first so running work is interrupted and queued work cleared. shutdown()
     * alone still runs queued work and interrupts nothing.
     */
    public void destroy() {
        // Cancel running tasks
        cancelAllTasks();

        // Shutdown executors
        downloadThreadPool.shutdown();
        encryptionThreadPool.shutdown();
        saveThreadPool.shutdown();
    }

    /**
     * Called only for SAVE_COMPLETED. Failed tasks never raise the completed count, so the
     * published percentage counts saved tasks only.
     */
    private synchronized void markTaskAsCompleted(Task task) {
        try {
            // Removing the task keeps cancelAllTasks from interrupting or uncounting a task that
            // is already saved. This method holds the same monitor as cancelAllTasks, so it cannot
            // change the list while that loop walks it.
            cancellableTasks.remove(task);
        } catch (Exception e) {
            Timber.e(e, null);
        }

        incrementCompletedTasksCount();
        publishOverallProgress();
    }

    private void resetOverallProgress() {
        setTasksCount(0);
        setCompletedTasksCount(0);
    }

    private synchronized void publishOverallProgress() {

        // Each work monitor gets OVERALL_PROGRESS with the percentage in what. TASKS_IN_PROGRESS
        // and ALL_TASKS_COMPLETED messages leave what at its default.
        if (externalWorkMonitorHandlers != null && !externalWorkMonitorHandlers.isEmpty()) {
            for (Handler externalHandler : externalWorkMonitorHandlers) {
                if (externalHandler != null) {
                    Message message = externalHandler.obtainMessage();
                    message.obj = WorkState.OVERALL_PROGRESS;
                    try {
                        // The percentage is worked out in double arithmetic and then truncated, so
                        // 3 completed of 8 gives 37.5 and sends 37. With no tasks counted, 0 *
                        // 100.0 / 0 is NaN, which the int cast turns into 0.
                        message.what = (int)((getCompletedTasksCount() * 100.0) / getTasksCount());
                    } catch (ArithmeticException e) {
                        message.what = 0;
                    }
                    message.sendToTarget();
                }
            }
        }
    }

    public void handleState(Task task, Task.State state) {
        // The Task has changed state. Send a message to the Handler.
        // The task state can be valid or failed.
        if (taskStateHandler != null) {
            Message completeMessage = taskStateHandler.obtainMessage();
            completeMessage.obj = task;
            // Set state
            Bundle data = new Bundle();
            // TaskStateHandler reads the state back under the key "bundle_key_state".
            data.putSerializable("bundle_key_state", state);
            completeMessage.setData(data);
            completeMessage.sendToTarget();
        }
    }

    public void handleState(Task task, Task.State state, Bundle extras) {
        // The Task has changed state. Send a message to the Handler.
        // The task state can be valid or failed.
        if (taskStateHandler != null) {
            Message completeMessage = taskStateHandler.obtainMessage();
            completeMessage.obj = task;
            // Set state
            Bundle data = new Bundle();
            data.putSerializable("bundle_key_state", state);
            if (extras != null) {
                // Extras are copied after the state, so an extras entry under "bundle_key_state"
                // replaces the state given here.
                data.putAll(extras);
            }
            completeMessage.setData(data);
            completeMessage.sendToTarget();
        }
    }

    public void handleProgress(Task task, Task.ProgressType progressType, int progress) {
        if (taskProgressHandler != null) {
            Message completeMessage = taskProgressHandler.obtainMessage();
            completeMessage.obj = task;
            // Set progress type and progress value
            Bundle data = new Bundle();
            data.putSerializable("bundle_key_progress_type", progressType);
            data.putInt("bundle_key_progress_value", progress);
            completeMessage.setData(data);
            completeMessage.sendToTarget();
        }
    }

    private void sendMessageToExternalWorkMonitorHandler(WorkState workState) {
        if (externalWorkMonitorHandlers != null && !externalWorkMonitorHandlers.isEmpty()) {
            for (Handler externalHandler : externalWorkMonitorHandlers) {
                if (externalHandler != null) {
                    Message message = externalHandler.obtainMessage();
                    message.obj = workState;
                    message.sendToTarget();
                }
            }
        }
    }

    private void sendMessageToExternalProgressHandler(AbstractTaskItem taskItem, Task.ProgressType progressType, int progressValue) {
        if (externalProgressHandlers != null && !externalProgressHandlers.isEmpty()) {
            for (Handler externalHandler : externalProgressHandlers) {
                if (externalHandler != null) {
                    // Set progress type and progress value
                    Message message = externalHandler.obtainMessage();
                    // message.obj is the task item the progress is published for.
                    message.obj = taskItem;
                    Bundle data = new Bundle();
                    // The item goes in obj and the type and value in the data bundle; what stays
                    // at its default.
                    data.putSerializable("bundle_key_progress_type", progressType);
                    data.putInt("bundle_key_progress_value", progressValue);
                    message.setData(data);
                    message.sendToTarget();
                }
            }
        }
    }

    public void addExternalWorkMonitorHandler(Handler externalWorkMonitorHandler) {
        if (externalWorkMonitorHandlers == null) {
            externalWorkMonitorHandlers = new ArrayList<>();
        }

        // The same handler may be added twice and then gets every message twice; each remove call
        // drops one occurrence.
        externalWorkMonitorHandlers.add(externalWorkMonitorHandler);
    }

    public void removeExternalWorkMonitorHandler(Handler externalWorkMonitorHandler) {
        if (externalWorkMonitorHandlers != null && !externalWorkMonitorHandlers.isEmpty()) {
            externalWorkMonitorHandlers.remove(externalWorkMonitorHandler);
        }
    }

    public void addExternalProgressHandler(Handler externalProgressHandler) {
        if (externalProgressHandlers == null) {
            externalProgressHandlers = new ArrayList<>();
        }

        externalProgressHandlers.add(externalProgressHandler);
    }

    public void removeExternalProgressHandler(Handler externalProgressHandler) {
        if (externalProgressHandlers != null && !externalProgressHandlers.isEmpty()) {
            externalProgressHandlers.remove(externalProgressHandler);
        }
    }

    /**
     * True only when an equal item is present and its latest state is a running one. Finished or
     * failed items give false.
     */
    public boolean containsTask(AbstractTaskItem taskItem) {
        for (AbstractTaskItem item : taskStateMonitor.keySet()) {
            if (item.equals(taskItem) && ArrayUtils.inArray(taskStateMonitor.get(taskItem), Task.RUNNING_STATES)) {
                return true;
            }
        }
        return false;
    }

    /**
     * May be called from a worker thread; the notification reaches external handlers on the main
     * thread.
     */
    public void onLowDiskSpace(Task task) {
        if (diskSpaceNotificationsHandler != null) {
            Message message = diskSpaceNotificationsHandler.obtainMessage();
            // message.obj is the task that caused the space notification.
            message.obj = task;
            message.sendToTarget();
        }
    }

    private void sendLowDiskSpaceNotificationToExternalHandlers(AbstractTaskItem taskItem) {
        if (externalLowDiskSpaceHandlers != null && !externalLowDiskSpaceHandlers.isEmpty()) {
            for (Handler externalHandler : externalLowDiskSpaceHandlers) {
                if (externalHandler != null) {
                    Message message = externalHandler.obtainMessage();
                    // message.obj is the task item that caused the space notification.
                    // Could be useless because the same task item could be posted for retry!
                    message.obj = taskItem;
                    message.sendToTarget();
                }
            }
        }
    }

    public void addExternalLowDiskSpaceHandler(Handler externalLowDiskSpaceHandler) {
        if (externalLowDiskSpaceHandlers == null) {
            externalLowDiskSpaceHandlers = new ArrayList<>();
        }

        // The list is created here on first use, and
        // sendLowDiskSpaceNotificationToExternalHandlers checks it for null.
        externalLowDiskSpaceHandlers.add(externalLowDiskSpaceHandler);
    }

    public void removeExternalLowDiskSpaceHandler(Handler externalLowDiskSpaceHandler) {
        if (externalLowDiskSpaceHandlers != null && !externalLowDiskSpaceHandlers.isEmpty()) {
            externalLowDiskSpaceHandlers.remove(externalLowDiskSpaceHandler);
        }
    }

    private int getCompletedTasksCount() {
        return completedTasksCount;
    }

    private void setCompletedTasksCount(int completedTasksCount) {
        this.completedTasksCount = completedTasksCount;
    }

    private void incrementCompletedTasksCount() {
        this.completedTasksCount++;
    }

    public int getTasksCount() {
        return tasksCount;
    }

    private void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    private void incrementTasksCount() {
        this.tasksCount++;
    }

    private void decrementTasksCount() {
        this.tasksCount--;
    }

    /**
     * A Handler instance that can handle messages from many Tasks.
     */
    private static class TaskProgressHandler extends Handler {
        /**
         * Weak reference to the owning manager.
         */
        private final WeakReference<TaskManager> weakReferenceTaskManager;

        /**
         * A constructor that's passed a reference to a parent object
         */
        TaskProgressHandler(Looper looper, TaskManager mTaskManager) {
            super(looper);
            weakReferenceTaskManager = new WeakReference<>(mTaskManager);
        }

        // Handler that receives messages from the thread
        @Override
        public void handleMessage(Message inputMessage) {
            // The manager is held weakly, so messages still queued on the main looper do not keep
            // it alive. Once it is collected, they are dropped.
            TaskManager taskManager = weakReferenceTaskManager.get();

            if (taskManager != null) {

                // Check progress type
                Bundle extras = inputMessage.getData();

                // Messages without a progress type, or with a null one, are ignored.
                if (extras != null && extras.containsKey("bundle_key_progress_type")) {

                    Task.ProgressType progressType = (Task.ProgressType) extras.getSerializable("bundle_key_progress_type");

                    if (progressType != null) {

                        Task task = (Task) inputMessage.obj;

                        Timber.i("Progress type for %s -> %s", task.getTaskItem().getFileName(), progressType.toString());

                        switch (progressType) {
                            case SCHEDULED:
                            case DOWNLOAD:
                            case ENCRYPTION:
                            case SAVE:
                                // The item's stored progress is used only when the value key is
                                // missing.
                                int progressValue = extras.getInt("bundle_key_progress_value", task.getTaskItem().getProgress(progressType));
                                taskManager.sendMessageToExternalProgressHandler(task.getTaskItem(), progressType, progressValue);
                                break;
                            default:
                                // Handler's own handleMessage does nothing, so other types are
                                // dropped.
                                super.handleMessage(inputMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * A Handler instance that can handle messages from many Tasks.
     */
    private static class TaskStateHandler extends Handler {
        /**
         * Weak reference to the owning manager.
         */
        private final WeakReference<TaskManager> weakReferenceTaskManager;

        /**
         * A constructor that's passed a reference to a parent object
         */
        TaskStateHandler(Looper looper, TaskManager mTaskManager) {
            super(looper);
            weakReferenceTaskManager = new WeakReference<>(mTaskManager);
        }

        // Handler that receives messages from the thread
        @Override
        public void handleMessage(Message inputMessage) {
            // As in the progress handler, a collected manager means this state message is dropped.
            TaskManager taskManager = weakReferenceTaskManager.get();

            if (taskManager != null) {

                // Gets the Task from the incoming Message object.
                Task task = (Task) inputMessage.obj;

                // Check state
                Bundle extras = inputMessage.getData();

                if (extras != null && extras.containsKey("bundle_key_state")) {

                    Task.State state = (Task.State) extras.getSerializable("bundle_key_state");

                    if (state != null) {

                        Timber.i("Task state for %s -> %s", task.getTaskItem().getFileName(), state.toString());

                        switch (state) {
                            case SCHEDULED:
                                taskManager.taskStateMonitor.put(task.getTaskItem(), state);
                                // Each SCHEDULED state tells the work monitors that tasks are in
                                // progress, once per task.
                                taskManager.sendMessageToExternalWorkMonitorHandler(WorkState.TASKS_IN_PROGRESS);
                                break;
                            case DOWNLOAD_STARTED:
                                taskManager.taskStateMonitor.put(task.getTaskItem(), state);
                                break;
                            case DOWNLOAD_FAILED:
                            case ENCRYPTION_FAILED:
                            case SAVE_FAILED:
                                taskManager.taskStateMonitor.put(task.getTaskItem(), state);

                                // Reset progress so we don't notify listeners that some task is in progress
                                task.getTaskItem().setProgressForTaskScheduled(new AbstractTaskItem.PublishProgressRunnable(task) {
                                    @Override
                                    public void run() {
                                        taskManager.handleProgress(getTask(), Task.ProgressType.SCHEDULED, 0);
                                    }
                                });

                                taskManager.notifyIfNoMoreRunningTasks();
                                synchronized (taskManager) {
                                    taskManager.cancellableTasks.remove(task);
                                }
                                // Recycled only after the failure is recorded and the running
                                // check is done, since both read this task's item.
                                taskManager.recycleTask(task);
                                break;
                            case DOWNLOAD_COMPLETED:
                                taskManager.taskStateMonitor.put(task.getTaskItem(), state);

                                // launch encryption work
                                try {
                                    // A rejected encryption run is reported as ENCRYPTION_FAILED
                                    // through this same handler, so the failure is processed as a
                                    // later message, not inside this case.
                                    taskManager.encryptionThreadPool.execute(task.getEncryptionRunnable());
                                } catch (RejectedExecutionException e) {
                                    // If attempting to encrypt the file fails,
                                    // fire the state change event immediately
                                    taskManager.handleState(task, Task.State.ENCRYPTION_FAILED);
                                    Timber.e(e, null);
                                }
                                break;
                            case ENCRYPTION_STARTED:
                                taskManager.taskStateMonitor.put(task.getTaskItem(), state);
                                break;
                            case ENCRYPTION_COMPLETED:
                                taskManager.taskStateMonitor.put(task.getTaskItem(), state);

                                // launch saving work
                                try {
                                    // As with encryption, a rejected save run comes back as a
                                    // separate SAVE_FAILED message.
                                    taskManager.saveThreadPool.execute(task.getSaveRunnable());
                                } catch (RejectedExecutionException e) {
                                    // If attempting to save the file results in an error,
                                    // fire the state change event immediately
                                    taskManager.handleState(task, Task.State.SAVE_FAILED);
                                    Timber.e(e, null);
                                }
                                break;
                            case SAVE_STARTED:
                                taskManager.taskStateMonitor.put(task.getTaskItem(), state);
                                break;
                            case SAVE_COMPLETED:
                                taskManager.taskStateMonitor.put(task.getTaskItem(), state);

                                taskManager.markTaskAsCompleted(task);
                                taskManager.notifyIfNoMoreRunningTasks();
                                // Recycling comes last, after every step that reads this task,
                                // because the task then goes back to the reuse queue where addTask
                                // can take it.
                                taskManager.recycleTask(task);
                                break;
                            default:
                                super.handleMessage(inputMessage);
                        }
                    }
                }
            }
        }
    }

    private static class DiskSpaceNotificationHandler extends Handler {
        /**
         * Weak reference to the owning manager.
         */
        private final WeakReference<TaskManager> weakReferenceTaskManager;

        /**
         * A constructor that's passed a reference to a parent object
         */
        DiskSpaceNotificationHandler(Looper looper, TaskManager mTaskManager) {
            super(looper);
            weakReferenceTaskManager = new WeakReference<>(mTaskManager);
        }

        // Handler that receives messages from the thread
        @Override
        public void handleMessage(Message inputMessage) {
            TaskManager taskManager = weakReferenceTaskManager.get();

            if (taskManager != null) {
                // Gets the Task from the incoming Message object.
                Task task = (Task) inputMessage.obj;
                // obj is the Task posted by onLowDiskSpace; only its item is passed on.
                taskManager.sendLowDiskSpaceNotificationToExternalHandlers(task.getTaskItem());
            }
        }
    }

    private AbstractCryptographyManager getCryptographyManager() {
        return cryptographyManager;
    }

    /**
     * Replacing the manager reaches only tasks added after the call, because addTask hands the
     * current value to each task.
     */
    public void setCryptographyManager(AbstractCryptographyManager cryptographyManager) {
        this.cryptographyManager = cryptographyManager;
    }

    private HashMap<String, String> getDownloadRequestProperties() {
        return downloadRequestProperties;
    }

    /**
     * As with the cryptography manager, a new map reaches only tasks added afterwards.
     */
    public void setDownloadRequestProperties(HashMap<String, String> downloadRequestProperties) {
        this.downloadRequestProperties = downloadRequestProperties;
    }

    /**
     * @return the logDownloadRequestProperties
     */
    public boolean logDownloadRequestProperties() {
        return logDownloadRequestProperties;
    }

    /**
     * @param logDownloadRequestProperties the logDownloadRequestProperties to set
     */
    public void setLogDownloadRequestProperties(boolean logDownloadRequestProperties) {
        // Read when a task is added, so a change affects only later tasks.
        this.logDownloadRequestProperties = logDownloadRequestProperties;
    }

    public Context getContext() {
        return this.context;
    }
}
