package za.velretro.com.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key handling of the web activation: the app makes an RSA key pair once per process and sends
 * the public key (Base64 of its X.509 encoding) to the activation page. The page hands back the
 * activation data encrypted with a random 32-byte AES key (CryptoHelper's format: IV + CBC,
 * Base64) and that AES key encrypted with the public key (RSA PKCS#1, Base64).
 * The device id is encrypted with a key and IV derived from the app's package name, so the same
 * device always gives the same secured id.
 */
public final class CryptoUtils {
	private static final String TAG = "OM.CryptoUtils";
	private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	/**
	 * Lives only in memory. After a restart a new pair is made, and data encrypted for the old
	 * public key can no longer be opened.
	 */
	private static KeyPair keyPair;

	private CryptoUtils() {
	}

	/**
	 * Makes the RSA key pair unless it exists.
	 */
	public static synchronized void init() {
		if (keyPair != null) {
			return;
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// A 2048-bit modulus. With PKCS#1 padding it wraps at most 245 bytes, ample for a
			// 32-byte AES key.
			generator.initialize(2048);
			keyPair = generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			AppLogger.e(TAG, "no RSA: ", e.getMessage());
		}
	}

	public static synchronized String getPublicKey() {
		init();
		return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	public static synchronized PrivateKey getPrivateKey() {
		init();
		return keyPair.getPrivate();
	}

	/**
	 * The AES key that the activation page encrypted with this app's public key.
	 */
	public static byte[] decryptAESKey(String encryptedKey, PrivateKey privateKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// Input that is not Base64 throws IllegalArgumentException to the caller.
		return cipher.doFinal(Base64.decode(encryptedKey, Base64.NO_WRAP));
	}

	/**
	 * The activation data as text, or null when the key does not open it.
	 */
	public static String decryptDataUsingAES(byte[] aesKey, String encryptedData) {
		// A key that does not decrypt to exactly 32 bytes also gives null.
		return new CryptoHelper(aesKey).decrypt(encryptedData);
	}

	public static String encryptDataUsingAESWithPasswordIV(String data) throws NoSuchAlgorithmException {
		byte[] password = App.getContext().getPackageName().getBytes(StandardCharsets.UTF_8);
		// SHA-256 gives 32 bytes, so this is AES-256; MD5 gives the 16 bytes of the IV.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(password);
		byte[] iv = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(password), 16);
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			// Unlike CryptoHelper, no IV is prepended, so CryptoHelper.decrypt cannot read this
			// output.
			return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			AppLogger.e(TAG, "encrypt failed: ", e.getMessage());
			return null;
		}
	}
}
