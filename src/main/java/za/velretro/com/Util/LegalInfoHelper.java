package za.velretro.com.Util;

import android.content.Context;

import java.io.File;

import za.velretro.com.R;

/**
 * Finds the branded legal texts (terms of use, privacy policy) that a profile brings as HTML
 * files in the app's "Profile" directory.
 */
public final class LegalInfoHelper {
	private final File termsFile;
	private final File privacyFile;

	public LegalInfoHelper() {
		Context context = App.getContext();
		// getDir makes the directory if it is missing. The paths are fixed here, but the files are
		// checked on each call, so a profile added later is seen.
		File profileDir = context.getDir("Profile", Context.MODE_PRIVATE);
		termsFile = new File(profileDir, context.getString(R.string.terms_of_use_file_name));
		privacyFile = new File(profileDir, context.getString(R.string.privacy_policy_file_name));
	}

	/**
	 * True when the profile brings either legal text.
	 */
	public boolean showLegalInfo() {
		return isTermsFilePresent() || isPrivacyFilePresent();
	}

	public boolean isTermsFilePresent() {
		// False for a missing path or a directory.
		return termsFile.isFile();
	}

	public boolean isPrivacyFilePresent() {
		return privacyFile.isFile();
	}

	public String getTermsFilePath() {
		return termsFile.getAbsolutePath();
	}

	public String getPrivacyFilePath() {
		return privacyFile.getAbsolutePath();
	}
}
