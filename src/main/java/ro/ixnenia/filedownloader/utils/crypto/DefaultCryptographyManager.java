/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding. Every instance derives
 * the same key from KEY_SEED, so one instance can decrypt what another encrypted. encrypt writes a
 * random IV in front of the ciphertext, and decrypt reads the IV back from those first bytes. Each
 * checked security exception is rethrown as an IllegalStateException.
 */
package ro.ixnenia.filedownloader.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 256-bit key, the SHA-256 of KEY_SEED. encrypt returns a random
 * 16-byte IV followed by the ciphertext; decrypt takes that same layout back.
 */
public class DefaultCryptographyManager extends AbstractCryptographyManager {

    private static final String KEY_SEED = "ro.ixnenia.filedownloader.DefaultCryptographyManager";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;

    public DefaultCryptographyManager() {
        try {
            // SHA-256 gives 32 bytes, which serve as a 256-bit AES key.
            key = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes equal inputs encrypt to different outputs.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            // getOutputSize is an upper bound; for 20 input bytes, padding to the 16-byte block
            // gives 32, so the array is 48 bytes.
            byte[] result = new byte[IV_LENGTH + cipher.getOutputSize(data.length)];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            // doFinal writes the ciphertext right after the IV and returns the count written; the
            // array is trimmed only if that count fell short of the bound.
            int length = IV_LENGTH + cipher.doFinal(data, 0, data.length, result, IV_LENGTH);
            return length == result.length ? result : Arrays.copyOf(result, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The input must begin with the IV_LENGTH bytes that encrypt wrote there.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            // Wrong or damaged data fails the padding check, and that error is rethrown below as
            // IllegalStateException.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
