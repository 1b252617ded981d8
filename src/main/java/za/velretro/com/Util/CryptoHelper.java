/*
 * Each byte-level encrypt draws a fresh IV, so the same input gives a different output on every
 * call, and decrypt takes the IV back from the first 16 bytes. Every failure, including a missing
 * key, comes back as null instead of an exception. The string methods chain UTF-8, the byte
 * methods and Base64 without line breaks, and they pass null through.
 */
package za.velretro.com.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 32-byte key. A cipher text is the random 16-byte IV followed by the CBC output;
 * strings are UTF-8 in and Base64 out.
 */
public final class CryptoHelper {
    private static final String TAG = "OM.CryptoHelper";
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final byte[] secretKey;

    /**
     * Makes a new random key.
     */
    public CryptoHelper() {
        byte[] key = new byte[KEY_LENGTH];
        new SecureRandom().nextBytes(key);
        secretKey = key;
    }

    /**
     * Uses the given key; a key that is not 32 bytes leaves getSecretKey() null.
     */
    public CryptoHelper(final byte[] key) {
        // The key is copied, so later changes to the caller's array do not affect this helper.
        secretKey = (key != null && key.length == KEY_LENGTH) ? Arrays.copyOf(key, KEY_LENGTH) : null;
    }

    public byte[] getSecretKey() {
        return secretKey;
    }

    /**
     * Returns IV + cipher text, or null on failure.
     */
    public byte[] encrypt(final byte[] data) {
        if (secretKey == null || data == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // A 20-byte input pads to 32 bytes of cipher text, giving a 48-byte result.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            AppLogger.e(TAG, "encrypt failed: ", e.getMessage());
            return null;
        }
    }

    /**
     * Reverses encrypt(byte[]); null on failure.
     */
    public byte[] decrypt(final byte[] data) {
        // With at most 16 bytes there is no cipher block after the IV; a real result is at least
        // 32 bytes, because padding always adds at least one byte.
        if (secretKey == null || data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            // Bad padding after decryption, which another key or changed data can cause, is a
            // GeneralSecurityException and ends as null.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            AppLogger.e(TAG, "decrypt failed: ", e.getMessage());
            return null;
        }
    }

    public String encrypt(final String data) {
        byte[] encrypted = data == null ? null : encrypt(data.getBytes(StandardCharsets.UTF_8));
        return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(final String data) {
        if (data == null) {
            return null;
        }
        byte[] decrypted;
        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
            // is turned into null like the other failures.
            decrypted = decrypt(Base64.decode(data, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return null;
        }
        return decrypted == null ? null : new String(decrypted, StandardCharsets.UTF_8);
    }
}
