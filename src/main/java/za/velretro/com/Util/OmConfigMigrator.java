/*
 * Moves configuration files into the bundle-scoped OmConfig and PartnerConfig directories named by
 * ConfigManager.makeConfigPath. migrateFiles fills OmConfig from either a temporary omconfig
 * directory or the app's older "omconfig" directory. It then fills PartnerConfig from the
 * temporary partner directory or from partner files picked out of one of the other two, and
 * finally deletes the temporary and older directories. Partner files are names starting with
 * "Partner" plus the files NotificationsManager reports they depend on. migratePartnerFiles does
 * the partner step alone for a given scope.
 */
package za.velretro.com.Util;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Update.ProvisionUtil;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ProfileScope;

public final class OmConfigMigrator {

	private static final String CONFIGMGR_TAG = "OM.OMConfigMigrator";

	/**
	 * Method to copy contents from source to destination directory. In case the
	 * destination does not exists then it would be created.
	 */
	private static void copyFiles(AppFile pRootOmconfigFolderDir, AppFile pDestinationDir, List<String> aListToCopy) {

		// The destination is created first so that each copy has a parent. A failed copy is
		// printed and the loop moves on, and the "Copied" line is logged either way.
		if (!pDestinationDir.exists()) {
			pDestinationDir.mkdirs();
		}
		AppLogger.i(CONFIGMGR_TAG, "Copying files to " + pDestinationDir.getPath());

		for (String file : aListToCopy) {
			try {
				AppFile dstFile = new AppFile(pDestinationDir.getPath() + File.separator + file);
				File srcFile = new File(pRootOmconfigFolderDir, file);
				dstFile.copyFile(srcFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppLogger.d(CONFIGMGR_TAG, "Copied " + file);
		}

	}
	

	/**
	 * Method to delete each of the given files if it exists.
	 */
	private static void deleteFiles(File... files) {
		for (File f : files) {
			final AppFile ff = new AppFile(f.getPath());
			if (ff.exists()) {
				ff.delete();
			}
		}
	}
	
	/**
	 * Returns true when the folder is fully empty or holds exactly "dummy.txt". A null list,
	 * for a folder that is missing, throws an exception.
	 */
	private static boolean isDirEmptyOrDummy(File aFile) {
		boolean lIsEmpty = false;
		// Example: ["dummy.txt"] gives true, while ["a.xml"] or ["dummy.txt", "a.xml"] give false.
		String[] lFiles = aFile.list();
		if (lFiles.length <= 1) {
			if (lFiles.length == 0 || lFiles[0].equals("dummy.txt")) {
				lIsEmpty = true;
			}
		}
		return lIsEmpty;
	}


	private static boolean copyPartnerFiles(AppFile aSrc, AppFile aDest) {
		boolean lSuccess = false;
		List<String> lPartnerFiles = listPartnerFiles(aSrc);
		// Returns true only when at least one partner file was found and passed to copyFiles;
		// individual copy failures do not change the result.
		if(lPartnerFiles.size() > 0){
			copyFiles(aSrc, aDest, lPartnerFiles);
			lSuccess = true;
		}
		AppLogger.i(CONFIGMGR_TAG, "copyOnlyPartnerFiles from:", aSrc, " to ", aDest, " .Count=", lPartnerFiles.size(), " .Result=", lSuccess);
		return lSuccess;
	}

	/**
	 * List all the partner files in the given rootDir, together with the files
	 * they depend on.
	 */
	private static List<String> listPartnerFiles(File rootDir) {

		String[] partnerFiles = rootDir.list(new PrefixFileFilter("Partner"));
		List<String> lPartnerFilesList = new LinkedList<String>();
		// A directory that list() cannot read yields an empty list rather than null, so callers
		// can test size() directly.
		if (partnerFiles != null) {
			lPartnerFilesList = new LinkedList<String>(Arrays.asList(partnerFiles));
			lPartnerFilesList.addAll(NotificationsManager.getDependentPartnerFiles(rootDir.getPath(), lPartnerFilesList));
		}
		return  lPartnerFilesList;
	}
	
	private static void copyAllFiles(AppFile aSrc, AppFile aDest) {
		// Only the top-level names from list() are copied, and a missing source skips the copy.
		String[] lFiles = aSrc.list();
		if (lFiles != null)
			copyFiles(aSrc, aDest, Arrays.asList(lFiles));
	}


	public static boolean migrateFiles(ConfigManager aConfigManager,
			AppFile tempOmConfigFilesDir, AppFile tempPartnerConfigFilesDir) {

		try {
			AppFile app_omConfigDir = new AppFile(App.getContext().getDir("omconfig", Context.MODE_PRIVATE).getPath());

			AppLogger.i(CONFIGMGR_TAG, "app_omConfigDir=", app_omConfigDir,
					", tempOmConfigFilesDir=", tempOmConfigFilesDir, " ,tempPartnerConfigFilesDir=",
					tempPartnerConfigFilesDir);
			Context lContext = App.getContext();
			ApplicationPrefs lApplicationPrefs = ApplicationPrefs.getInstance(lContext);
			// True when there is no non-empty provisioned profile or the default bundle is in use,
			// and the temporary omconfig holds nothing but an optional dummy.txt. In that case the
			// older app directory is copied without clearing the destination first.
			boolean lDeleteAppBundleConfigs = !((ProvisionUtil.isNonEmptyProfilePresent(lContext) && !lApplicationPrefs
					.isDefaultBundle())) && isDirEmptyOrDummy(tempOmConfigFilesDir);
			AppFile configFilesDir = new AppFile(aConfigManager.makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmConfig, ""));
			boolean lCopyOnlyPartnerFiles = false;

			if (lDeleteAppBundleConfigs) {
				if (app_omConfigDir.exists()) {
					copyAllFiles(app_omConfigDir, configFilesDir);
					// This flag only selects the log message below.
					lCopyOnlyPartnerFiles = true;
				}
				if (lCopyOnlyPartnerFiles) {
					AppLogger.i(CONFIGMGR_TAG, "Copied all pre 210 bundled files.");
				} else {
					AppLogger.i(CONFIGMGR_TAG, "Previous versions files have been left untouched.");
				}
			} else {
				// Otherwise the bundle's OmConfig directory is deleted and then refilled from the
				// temporary omconfig files.
				deleteFiles(configFilesDir);
				copyAllFiles(tempOmConfigFilesDir, configFilesDir);
				AppLogger.i(CONFIGMGR_TAG, "Copied latest files to AppBundle_Omconfig.");
			}

			lContext = App.getContext();
			configFilesDir = new AppFile(aConfigManager.makeConfigPath(ProfileScope.Bundle,
					ConfigOrigin.PartnerConfig, ""));
			lApplicationPrefs = ApplicationPrefs.getInstance(lContext);
			// The flag is reused with a different meaning: it is now true only when a non-empty
			// profile exists and the bundle is not the default.
			lDeleteAppBundleConfigs = (ProvisionUtil
					.isNonEmptyProfilePresent(lContext) && !lApplicationPrefs.isDefaultBundle());
			if (lDeleteAppBundleConfigs) {

				deleteFiles(configFilesDir);

				// Partner files come from the temporary omconfig when the temporary partner
				// directory is empty or holds only dummy.txt.
				if (isDirEmptyOrDummy(tempPartnerConfigFilesDir)) {
					copyPartnerFiles(tempOmConfigFilesDir, configFilesDir);
				} else {
					copyAllFiles(tempPartnerConfigFilesDir, configFilesDir);
					AppLogger.i(CONFIGMGR_TAG, "Copied Latest files to AppBundle_Partnerconfig.");
				}
			} else if (isDirEmptyOrDummy(tempPartnerConfigFilesDir)) {
				// With both temporary directories empty, partner files are taken from the older
				// app directory, and the existing PartnerConfig contents are not deleted first.
				if (isDirEmptyOrDummy(tempOmConfigFilesDir)) {
					if (true == copyPartnerFiles(app_omConfigDir, configFilesDir)) {
						AppLogger.i(CONFIGMGR_TAG,
								"Retaining partner configurations of previous client version.Partner files are copied from app_omConfig to partnerConfig");
					} else {
						AppLogger.i(CONFIGMGR_TAG,
								"Retaining partner configurations of previous client version.Partner files left AS IS");
					}

				} else {

					deleteFiles(configFilesDir);
					if (true == copyPartnerFiles(tempOmConfigFilesDir, configFilesDir)) {
						AppLogger.i(
								CONFIGMGR_TAG,
								"Copied new partner configurations from omconfig. Partner files are copied from omconfig to partnerConfig");
					}

				}

			} else {
				deleteFiles(configFilesDir);
				copyAllFiles(tempPartnerConfigFilesDir, configFilesDir);
				AppLogger.i(CONFIGMGR_TAG, "Copied latest files to AppBundle_Partnerconfig.");
			}

			// This runs only when no step above threw. A missing temporary directory makes
			// isDirEmptyOrDummy throw, which skips the remaining steps, this cleanup included.
			deleteFiles(tempOmConfigFilesDir, tempPartnerConfigFilesDir, app_omConfigDir);
		} catch (Exception e) {
			AppLogger.e(CONFIGMGR_TAG, "Exception occurred while migrating files"
					+ e.getMessage());
		}

		// True is returned whether or not the catch block ran.
		return true;
	}

	public static boolean migratePartnerFiles(ConfigManager aConfigManager, ProfileScope pScope) {
		boolean ret = true;

		// Copies partner files from the scope's OmConfig directory into its PartnerConfig
		// directory without deleting either side, and returns false when none are found.
		AppFile omConfigFilesDir = new AppFile(aConfigManager.makeConfigPath(pScope, ConfigOrigin.OmConfig, ""));
		List<String> partnerFiles = listPartnerFiles(omConfigFilesDir);
		if (partnerFiles.size() > 0) {
			String partnerRootDir = aConfigManager.makeConfigPath(pScope, ConfigOrigin.PartnerConfig, "");
			AppFile partnerAppFile = new AppFile(partnerRootDir);
			copyFiles(omConfigFilesDir, partnerAppFile, partnerFiles);
			AppLogger.i(CONFIGMGR_TAG, "Migrated partner files to " + partnerRootDir);
		} else {
			ret = false;
		}
		return ret;
	}


}
