/*
 * Abstract pair of byte-array transforms, encrypt and decrypt, that subclasses implement.
 */
package ro.ixnenia.filedownloader.utils.crypto;

public abstract class AbstractCryptographyManager {
    public abstract byte[] encrypt(byte[] data);
    public abstract byte[] decrypt(byte[] data);
}
