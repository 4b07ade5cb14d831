/*
 * Holds one download's file name, URL, an optional intermediate file path and a progress map with
 * one entry per Task.ProgressType. Task writes to the map through the package-private setProgress
 * as workers report. The two reset helpers set every stage at once and then run an optional
 * PublishProgressRunnable so the new values can be published.
 */
package ro.ixnenia.filedownloader;

import java.net.URL;
import java.util.HashMap;

import ro.ixnenia.filedownloader.workers.AbstractWorker;

import timber.log.Timber;

/**
 * Two items are equal when their URLs are equal, whatever their file names. URLs are compared by
 * their external string forms, so no host name is resolved.
 */
public abstract class AbstractTaskItem {

    private String fileName;

    private String intermediateFilePath;

    private URL url;

    /**
     * Every ProgressType key is present from construction on, because the constructor resets them
     * all to 0.
     */
    private HashMap<Task.ProgressType, Integer> progress;

    public AbstractTaskItem(String fileName, URL url) {
        this.fileName = fileName;
        this.intermediateFilePath = null;
        this.url = url;
        this.progress = new HashMap<>(AbstractWorker.Type.values().length);
        // Null is passed because no Task exists yet, so the map is filled without notifying
        // anyone.
        setProgressForTaskScheduled(null);
    }

    public String getFileName() {
        return fileName;
    }

    public String getIntermediateFilePath() {
        return intermediateFilePath;
    }

    public void setIntermediateFilePath(String intermediateFilePath) {
        this.intermediateFilePath = intermediateFilePath;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * A missing entry would unbox null and throw; any exception here is logged and 0 is returned
     * instead.
     */
    public int getProgress(Task.ProgressType progressType) {
        try {
            return progress.get(progressType);
        } catch (Exception e) {
            Timber.e(e, null);
        }
        return 0;
    }

    void setProgress(Task.ProgressType progressType, int progress) {
        try {
            this.progress.put(progressType, progress);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Each stage, SCHEDULED included, is set to 0 before the runnable runs, so it publishes the
     * reset values.
     */
    void setProgressForTaskScheduled(AbstractTaskItem.PublishProgressRunnable publishProgressRunnable) {
        for (Task.ProgressType progressType : Task.ProgressType.values()) {
            setProgress(progressType, 0);
        }
        if (publishProgressRunnable != null) {
            publishProgressRunnable.run();
        }
    }

    /**
     * Completion leaves SCHEDULED at 0 and sets DOWNLOAD, ENCRYPTION and SAVE to 100, so a
     * finished item reads 100 for every work stage.
     */
    public void setProgressForTaskCompleted(AbstractTaskItem.PublishProgressRunnable publishProgressRunnable) {
        for (Task.ProgressType progressType : Task.ProgressType.values()) {
            setProgress(progressType, progressType.equals(Task.ProgressType.SCHEDULED) ? 0 : 100);
        }
        if (publishProgressRunnable != null) {
            publishProgressRunnable.run();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractTaskItem)) return false;
        AbstractTaskItem that = (AbstractTaskItem) o;
        return this.getUrl().toExternalForm().equals(that.getUrl().toExternalForm());
    }

    @Override
    public int hashCode() {
        return getUrl().toExternalForm().hashCode();
    }

    /**
     * Carries the Task whose progress is to be published; each subclass decides in run what
     * publishing does.
     */
    static abstract class PublishProgressRunnable implements Runnable {

        private Task task;

        PublishProgressRunnable(Task task) {
            setTask(task);
        }

        Task getTask() {
            return task;
        }

        private void setTask(Task task) {
            this.task = task;
        }

        abstract public void run();
    }

}
