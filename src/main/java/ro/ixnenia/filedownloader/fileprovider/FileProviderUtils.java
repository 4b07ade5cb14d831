/*
 * Locates a task item's file under the app's private files directory and returns it as an existing
 * File, an existence flag or a content Uri from the androidx FileProvider. getFilesDirPath builds
 * the directory path. getFile and getUri each rebuild that path and return null unless the file is
 * already on disk. A separate helper compares a directory's usable space with a byte count.
 */
package ro.ixnenia.filedownloader.fileprovider;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import ro.ixnenia.filedownloader.AbstractTaskItem;

import timber.log.Timber;

public final class FileProviderUtils {

    /** The authority of the file provider that the manifest declares. */
    public static final String AUTHORITY = "ro.ixnenia.filedownloader.fileprovider";

    private FileProviderUtils() {}

    /**
     * Strips one leading separator and adds a trailing one if it is missing, so "/a/b" becomes
     * "<filesDir>/music/a/b/". A null or empty intermediate path gives "<filesDir>/music/". The
     * result is null only when the context is null.
     */
    public static String getFilesDirPath(Context context, final String intermediateFilePath) {

        if (null == context) {

            return null;
        }

        String intermediateFilePathFormatted;

        if (!TextUtils.isEmpty(intermediateFilePath)) {

            intermediateFilePathFormatted = intermediateFilePath;

            if (intermediateFilePathFormatted.startsWith(File.separator)) {

                intermediateFilePathFormatted = intermediateFilePathFormatted.substring(File.separator.length());
            }

            if (!intermediateFilePathFormatted.endsWith(File.separator)) {

                intermediateFilePathFormatted += File.separator;
            }

        } else {

            intermediateFilePathFormatted = "";
        }

        return context.getFilesDir().toString() + File.separator + "music" + File.separator + intermediateFilePathFormatted;
    }

    /**
     * Returns null when the context is null, because the path is then null, or when no file with
     * the item's name exists in that directory; no file is created here.
     */
    public static File getFile(Context context, AbstractTaskItem taskItem) {

        String dirPath = getFilesDirPath(context, taskItem.getIntermediateFilePath());

        if (null != dirPath && 0 != dirPath.length() && 0 != dirPath.trim().length()) {

            File file = new File(dirPath, taskItem.getFileName());

            if (file.exists()) {

                return file;
            }
        }

        return null;
    }

    public static boolean fileExists(Context context, AbstractTaskItem taskItem) {

        File file = getFile(context, taskItem);

        return (null != file && file.exists());
    }

    public static Uri getUri(Context context, AbstractTaskItem taskItem) {

        String dirPath = getFilesDirPath(context, taskItem.getIntermediateFilePath());

        if (null != dirPath && 0 != dirPath.length() && 0 != dirPath.trim().length()) {

            File file = new File(dirPath, taskItem.getFileName());

            if (file.exists()) {

                try {

                    // getUriForFile throws when the file is outside the paths configured for this
                    // authority; the exception is logged and the method falls through to return
                    // null.
                    return FileProvider.getUriForFile(context, AUTHORITY, file);

                } catch (Exception exception) {

                    Timber.e(exception, null);
                }
            }
        }

        return null;
    }

    /**
     * The result is a plain comparison of usable bytes with the request, so asking for 0 bytes
     * always gives true.
     */
    public static synchronized boolean hasDirSpaceAvailableFor(Context context, File dir, int numberOfBytes) {

        return (dir.getUsableSpace() >= numberOfBytes);
    }
}
