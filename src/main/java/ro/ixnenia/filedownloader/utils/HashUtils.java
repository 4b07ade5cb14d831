package ro.ixnenia.filedownloader.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    private HashUtils() {}

    /*
     * SHA-1 of the UTF-8 bytes of text, as 40 lowercase hex digits
     * @return String
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));

        StringBuilder sbHex = new StringBuilder();
        for (byte b : hash) {
            sbHex.append(String.format("%02x", b));
        }
        return sbHex.toString();
    }
}
