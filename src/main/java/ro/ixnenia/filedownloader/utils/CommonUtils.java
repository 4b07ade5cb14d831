/*
 * Builds a browser-style User-Agent string from the Android release, the device name, the build id
 * and a value derived from the package name.
 */
package ro.ixnenia.filedownloader.utils;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

public final class CommonUtils {

    private CommonUtils() {}

    /*
     * Generates User Agent signature
     * @return String
     */
    public static String generateUserAgent() {

        // The prefix looks like "Mozilla/5.0 (Linux; Android <release>;<device>/<id>", with no
        // space after the semicolon that follows the release.
        StringBuilder sbUserAgent = new StringBuilder("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ";" + Build.DEVICE + "/" + Build.ID);

        String packageSHA1;

        // If HashUtils.SHA1 fails, the exception is logged and both the "; " separator and the
        // hash are left out; the closing parenthesis is still appended.
        try {
            packageSHA1 = HashUtils.SHA1("ro.ixnenia.filedownloader");
            sbUserAgent.append("; ");
            sbUserAgent.append(packageSHA1);

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException exception) {

            Timber.e(exception, null);
        }

        sbUserAgent.append(")");
        return sbUserAgent.toString();
    }
}
