/*
 * Stores a password in the app's shared preferences in encrypted form, using a key that is made
 * once per install and kept as hex in the same preferences. getInstance must be called with a
 * non-null context before anything else, because the preferences field is filled from the static
 * context while the single instance is being built. getPassword and setPassword both fetch the key
 * first, then wrap it in a CryptoHelper to decrypt or encrypt the "counterValue" entry.
 */
package za.velretro.com.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import za.velretro.com.Util.CryptoHelper;
import za.velretro.com.Util.HexCodec;

public final class PasswordPref {
	private static Context appContext;
	private static PasswordPref instance;
	/**
	 * Runs during construction and reads the context set just before in getInstance; with a null
	 * context no instance is built and getInstance returns null.
	 */
	private SharedPreferences prefs = PasswordPref.appContext.getSharedPreferences("user_option_pref", 0);
	
	private PasswordPref() {
		super();
	}
	
	// Returns the stored key, creating one from the SHA-256 of a random UUID on first use
	private byte[] getUserOptionKey() {
		byte[] temp = null;
		String s = prefs.getString("last_user_option", null);
		String userOptionKey = s;
		// Only the first call generates a key; later calls decode the stored hex, so the same key
		// is reused for every encrypt and decrypt.
		if(s == null) {
			String uuid = UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH);
			byte [] uuidDigest = sha256(uuid);
			if(uuidDigest != null) {
				userOptionKey = HexCodec.encode(uuidDigest);
			 	SharedPreferences.Editor editor = prefs.edit();
				editor.putString("last_user_option", userOptionKey);
				editor.commit();
			}
		}
		if(userOptionKey != null) {
			temp = HexCodec.decode(userOptionKey);
		}
		return temp;
	}
	
	private static byte[] sha256(String val) {
		byte []  sha256 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			// getBytes() with no argument uses the platform default charset.
			byte [] buffer = val.getBytes();
			sha256 = md.digest(buffer);
		} catch(NoSuchAlgorithmException e) {
			za.velretro.com.Util.AppLogger.error("PasswordPref", "getSHA256Digest: ", e.getMessage());
		}
		return sha256;
	}
	
	public synchronized static PasswordPref getInstance(Context app) {
		appContext = app;
		if(app != null && instance == null) {
			instance = new PasswordPref();
		}
		return instance;
	}
	
	/**
	 * Also removes the stored key, so the next password access generates a fresh one.
	 */
	public final void clearPrefs() {
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	public final String  getPassword() {
		String temp = prefs.getString("counterValue", null);
		byte [] userOptionKey = getUserOptionKey();
		if(temp != null && userOptionKey != null) {
			CryptoHelper cryptoHelper = new CryptoHelper(userOptionKey);
			if(cryptoHelper.getSecretKey() != null) {
				temp = cryptoHelper.decrypt(temp);
				// A failed decrypt returns an empty string rather than null; a missing entry still
				// returns null.
				if(temp == null) temp = "";
			}
		}
		return temp;
	}
	 
	public final void  setPassword(String val) {
		String s = null;
		byte [] userOptionKey = getUserOptionKey();
		CryptoHelper cryptoHelper = new CryptoHelper(userOptionKey);
		if(cryptoHelper.getSecretKey() != null) {
			s = cryptoHelper.encrypt(val);
	    }
		SharedPreferences.Editor editor = prefs.edit();
		// If encryption gives null, nothing is written and any earlier stored password stays.
		if(s != null) {
			editor.putString("counterValue", s);
			editor.commit();
		}
	}

}
