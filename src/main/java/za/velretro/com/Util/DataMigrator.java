/*
 * Runs the one-time data migration at startup and chooses its path from the stored client base
 * version and activation state. handleDataMigration calls resolveClientVersion, repairs lost
 * record and activation data, and branches into already migrated, fresh install, downgrade or
 * upgrade. Any path other than version five then deletes the SD app directory and stores the
 * current version. Some paths load the embedded profile bundle on a background thread. Others send
 * PROVISION_COMPLETED at once, then persist the activation state and reload the config. After init
 * registers it, onProvisionCallback stores the current version once provisioning succeeds and
 * unregisters when the version is current.
 */
package za.velretro.com.Util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

import za.velretro.com.Hotspot.HotspotContentProvider;
import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Update.ProvisionUtil;
import za.velretro.com.blacklist.BlacklistNetworkHelper;
import za.velretro.com.blacklist.RecordStore;
import za.velretro.com.bus2.ProvisionCallback;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.events.OMProvisionEvent;
import za.velretro.com.sqm.SqmHelper;

public final class DataMigrator implements ProvisionCallback {

	// data migration versions
	private final int versionZero = 0;
	/**
	 * Migration-model steps, not release numbers; the code's comments tie three and below to
	 * clients 2.8 and older.
	 */
	private final int versionOne = 1;
	private final int versionTwo = 2;
	private final int versionThree = 3;
	private final int versionFour = 4;
	private final int versionFive = 5;
	/**
	 * Five is the value written back after any migration; a stored value above it is handled as a
	 * downgrade.
	 */
	private final int currentVersion = versionFive;
	/**
	 * Created in init; onProvisionCallback unregisters it, so callbacks only arrive after init.
	 */
	private ProvisionReceiver provisionReceiver;
	/**
	 * Package-private so BundleLoadRunnable can pass it to ProvisionManager.
	 */
	Context context;

	/**
	 * Singleton; the context of the first getInstance call is kept for the process lifetime.
	 */
	private static DataMigrator instance;

	/**
	 * Maps a missing stored version (0) to 2 when an app data version code exists, to 1 when
	 * legacy databases exist, and otherwise to 0 for a fresh install. For example, base 0, version
	 * code 0 and wifi_a.db present gives 1.
	 */
	private int resolveClientVersion() {
		ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(context);
		int clientBaseVersion = appPrefs.getClientBaseVersion();
		// if this value is not present, this is either an upgrade from an
		// old client or a fresh install, so additional checks are needed
		if (clientBaseVersion == versionZero) {
			if (appPrefs.getAppDataVersionCode() != 0) {
				return versionTwo;
			}
			boolean upgradeFromBeforeOneDotNine = isUpgradeFromBeforeOneDotNine(context);
			if (upgradeFromBeforeOneDotNine) {
				// wifi_a.db or wifi_b.db only exist after an upgrade from an
				// old client, else it stays a fresh install
				clientBaseVersion = versionOne;
			}
		}
		return clientBaseVersion;
	}

	/**
	 * True if either legacy database file exists under the fixed /data/data/<package>/databases
	 * path; a null context gives false.
	 */
	private static boolean isUpgradeFromBeforeOneDotNine(Context context) {
		if (context == null) {
			AppLogger.error("OM.DataMigration", "No valid context");
			return false;
		}
		String wifiADbPath = "/data/data/" + context.getPackageName() + "/databases/wifi_a.db";
		String wifiBDbPath = "/data/data/" + context.getPackageName() + "/databases/wifi_b.db";
		File wifiAdb = new File(wifiADbPath);
		File wifiBDb = new File(wifiBDbPath);
		AppLogger.info("OM.DataMigration", String.format("existance: wifi_a.db=%s wifi_b.db=%s", wifiAdb.exists(), wifiBDb.exists()));
		if (wifiAdb.exists() || wifiBDb.exists()) {
			return true;
		}
		return false;
	}

	private DataMigrator(Context context) {
		this.context = context;

	}

	/**
	 * Wipes both preference stores, records the current version code and starts a bundle load if a
	 * profile bundle exists. It returns false, so handleDataMigration sends no PROVISION_COMPLETED
	 * on this path.
	 */
	private boolean handleFreshInstall(boolean isProfileBundle) {
		AppLogger.info("OM.DataMigration", "handleFreshInstall");
		cleanPreferences();
		ApplicationPrefs.getInstance(context).storeCurrentAppVersionCode();
		if (isProfileBundle) {
			// load profile from the embedded bundle
			startBundleLoad();
		}
		return false;
	}

	/**
	 * Copies OM/dirName under the SD app directory into the private dir named dirName. Failures
	 * are logged and not rethrown, so the migration carries on.
	 */
	private void migrateDirectory(String dirName) {
		try {
			new AppFile(context.getDir(dirName, Context.MODE_PRIVATE).toString()).copyDir(new AppFile(StoragePaths.getSdAppDirPath(context) + "OM/" + dirName));
		} catch (FileNotFoundException e) {
			AppLogger.error("OM.DataMigration", String.format("Failed to migrate %s directory: %s", dirName, e.getMessage()));
		} catch (Exception e) {
			AppLogger.error("OM.DataMigration", String.format("Failed to migrate %s directory: %s", dirName, e.getMessage()));
		}
	}

	/**
	 * The load runs on a named SafeThread, so handleDataMigration returns before the profile is
	 * loaded.
	 */
	private void startBundleLoad() {
		new SafeThread(new BundleLoadRunnable(DataMigrator.this), "OM.DataMigration.loadFromBundle").start();
	}

	private void cleanPreferences() {
		AppLogger.info("OM.DataMigration", "cleanPreferences");
		ApplicationPrefs.getInstance(context).clearPrefs();
		SettingsManager.getInstance(context).clearPrefs();
	}

	/**
	 * Synchronized lazy creation; contexts passed after the first call are ignored.
	 */
	public static synchronized DataMigrator getInstance(Context context) {
		if (instance == null) {
			instance = new DataMigrator(context);
		}
		return instance;
	}

	/**
	 * Intended to run once per launch. Reading the version first matters, because the final block
	 * overwrites it with currentVersion.
	 */
	public final void handleDataMigration() {
		ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(context);

		int clientBaseVersion;
		boolean isProfilePresent, isProfileBundle, isDefaultBundle;
		clientBaseVersion = resolveClientVersion();

		isProfilePresent = ProvisionUtil.isNonEmptyProfilePresent(context);
		// Both flags need a non-empty profile, and isDefaultBundle decides which one is set, so at
		// most one is true.
		isProfileBundle = isProfilePresent && !(appPrefs.isDefaultBundle());
		isDefaultBundle = isProfilePresent && appPrefs.isDefaultBundle();

		boolean sendProvisionCompleted = false;
		// check for data lost by older clients
		ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(context);
		// activated states: 0 = not activated, 1 = activated default, 2 = activated complete
		int getAppActivatedState = applicationPrefs.getAppActivatedState();
		// Only an unactivated state triggers the repair below. The repaired value lives in the
		// local variable and is persisted only at the end, when a completion is sent.
		if (getAppActivatedState == 0) {
			int recCnt = RecordStore.getInstance(context).getRecordCount();
			int updateRecCnt = RecordStore.getUpdateInstance(context).getRecordCount();
			AppLogger.info("OM.DataMigration", String.format("recCnt=%d updateRecCnt=%d", recCnt, updateRecCnt));

			// Example: recCnt=0 and updateRecCnt=5 swap the stores; the count is then read again
			// at 312, so the swapped-in records can promote the state to 2.
			if (recCnt == 0 && updateRecCnt > 0) {
				AppLogger.info("OM.DataMigration", "swapInstances to patch lost preferences issue from pre 2.2 clients");
				RecordStore.swapInstances(context);
			}

			if (applicationPrefs.isClientActivated()) {
				AppLogger.info("OM.DataMigration", "isClientActivated()=true");
				getAppActivatedState = 2;
			} else {

				recCnt = RecordStore.getInstance(context).getRecordCount();
				AppLogger.info("OM.DataMigration", String.format("recCnt=%d", recCnt));
				if (recCnt > 0) {
					// this was an update
					AppLogger.info("OM.DataMigration", "non-empty db, setting to ACTIVATED_COMPLETE");
					getAppActivatedState = 2;
				}
				// The blacklist count is only logged; it does not change the state or the path
				// taken.
				int rowCount = BlacklistNetworkHelper.getInstance(context).getBLRecordCount();
				AppLogger.info("OM.DataMigration", String.format("Blacklist Networks - recCnt=%d", rowCount));
				if (rowCount > 0) {
					AppLogger.info("OM.DataMigration", "Blacklist networks are available");
				} else {
					AppLogger.warn("OM.DataMigration", "Unable to load blacklist networks");
				}
			}
		}
		AppLogger.info("OM.DataMigration",
				String.format("handleDataMigration: isProfileBundle=%s isDefaultBundle=%s clientBaseVersion=%d", isProfileBundle, isDefaultBundle, clientBaseVersion));
		if (clientBaseVersion == versionFive) {
			// This branch reads the persisted activation state, not the locally repaired one.
			int appState = appPrefs.getAppActivatedState();
			AppLogger.info("OM.DataMigration", "handleAlreadyMigrated");
			// if a profile bundle is available, always (over)load it
			if (isProfileBundle) {
				startBundleLoad();
			} else if (appState != 0) {
				// check for db upgrade
				RecordStore.checkDbUpgrade(context);
				BlacklistNetworkHelper.checkDbUpgrade(context);
				sendProvisionCompleted = true;
			}
		} else if (clientBaseVersion == versionZero) { // fresh install
			sendProvisionCompleted = handleFreshInstall(isProfileBundle);
		} else if (clientBaseVersion > versionFive) {
			// downgrade from a higher version
			AppLogger.info("OM.DataMigration", "handleDowngrade");
			sendProvisionCompleted = handleFreshInstall(isProfileBundle);
		} else if (clientBaseVersion < versionFive) {
			SettingsManager settingsManager = SettingsManager.getInstance(context);
			if (clientBaseVersion <= versionThree) {
				AppLogger.info("OM.DataMigration", "Migrating usage limit from older client version (2.8 and below)");
				// Versions three and below kept the usage limit as an int; it is rewritten through
				// the float setter.
				float usageLimit = Float.valueOf(settingsManager.getMdsUsageLimitInt());
				settingsManager.setMdsUsageLimit(usageLimit);
			}
			SqmHelper.getInstance(context).handleMigration();

			// migrate from external to internal storage
			sendProvisionCompleted = true; // upgrade

			AppLogger.info("OM.DataMigration", "handleUpgrade: getAppActivatedState=" + ApplicationPrefs.getAppActivatedStateString(getAppActivatedState));
			if (clientBaseVersion <= versionOne) {
				AppLogger.info("OM.DataMigration", "copying logs to internal storage");
				migrateDirectory("LOG");
			}
			// Same steps as handleFreshInstall, and again no completion is sent here.
			if (getAppActivatedState == 0) {
				AppLogger.info("OM.DataMigration", "upgradeFromNoActivation");
				cleanPreferences();
				ApplicationPrefs.getInstance(context).storeCurrentAppVersionCode();
				if (isProfileBundle) {
					// load profile from the embedded bundle
					startBundleLoad();
				}
				sendProvisionCompleted = false;
			} else if (getAppActivatedState == 2) {
				AppLogger.info("OM.DataMigration", "upgradeFromActivatedComplete");
				settingsManager = SettingsManager.getInstance(context);
				if (clientBaseVersion <= versionThree) {
					AppLogger.info("OM.DataMigration", "Migrating password from older client version (2.8 and below)");
					// The old password must be read before clearUserCredData runs, otherwise it
					// could not be written back.
					String oldPassword = settingsManager.getPasswordOld();
					settingsManager.clearUserCredData();
					settingsManager.setPassword(oldPassword);
				}
				settingsManager.setOfflineDLUpgradeStatus(true);
				HotspotContentProvider.checkDbUpgrade(context);
				// always (over)load a profile bundle
				if (isProfileBundle) {
					startBundleLoad();
					sendProvisionCompleted = false;
				} else {
					RecordStore.checkDbUpgrade(context);
					BlacklistNetworkHelper.checkDbUpgrade(context);
					// Only version one and below kept data on the SD card. A valid config loaded
					// from the copied profile marks the client fully activated and starts an
					// update.
					if (clientBaseVersion <= versionOne) {
						AppLogger.info("OM.DataMigration", "copying profile to internal storage");
						migrateDirectory("Profile");
						migrateDirectory("SQM");
						migrateDirectory("LOG");
						ConfigManager.getInstance(context).loadConfig();
						boolean isConfigValid = ConfigManager.getInstance(context).isValid();
						AppLogger.info("OM.DataMigration", "copyProfileToInternalStorage: " + isConfigValid);
						if (isConfigValid) {
							ApplicationPrefs.getInstance(context).setActivatedState(2);
							ProvisionManager.getInstance(context).doUpdate();
						}

					}
				}
			} else if (getAppActivatedState == 1) {
				AppLogger.info("OM.DataMigration", "upgradeFromActivatedDefault");
				SettingsManager layerSetting = SettingsManager.getInstance(context);
				layerSetting.setOfflineDLUpgradeStatus(true);
				HotspotContentProvider.checkDbUpgrade(context);
				// A bundle of either kind is loaded here, and sendProvisionCompleted stays true,
				// unlike in the state 2 branch.
				if (isProfileBundle || isDefaultBundle) {
					startBundleLoad();
				} else {
					RecordStore.checkDbUpgrade(context);
					BlacklistNetworkHelper.checkDbUpgrade(context);
				}
			}
		}
		// any upgrade or downgrade cleans up the sdcard
		if (clientBaseVersion != versionFive) {
			String sdAppPath = StoragePaths.getSdAppDirPath(context);
			AppLogger.info("OM.DataMigration", "cleanSdcard: " + sdAppPath);
			try {
				AppFile appFile = new AppFile(sdAppPath);
				boolean isCleaned = appFile.delete();
				if (!isCleaned) {
					AppLogger.info("OM.DataMigration", "Failed to clean up");
				}
			} catch (Exception e) {
				AppLogger.error("OM.DataMigration", "Exception: " + e.getMessage());
			}

			// migrate to new versioning model
			appPrefs.setClientBaseVersion(currentVersion);
		}

		// The completion intent goes out first; then the locally derived activation state is
		// persisted and the config reloaded.
		if (sendProvisionCompleted) {

			AppLogger.info("OM.DataMigration", "sending PROVISION_COMPLETED");
			ProvisionManager.getInstance(context).sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.SUCCESS);
			ApplicationPrefs.getInstance(context).setActivatedState(getAppActivatedState);
			ConfigManager.getInstance(context).loadConfig();
		}
	}

	/**
	 * Must run before provisioning events are expected; otherwise onProvisionCallback never fires
	 * and the receiver is never unregistered.
	 */
	public final void init() {
		provisionReceiver = new ProvisionReceiver();
		provisionReceiver.register(this);
	}

	@Override
	public final void onProvisionCallback(OMProvisionEvent event) {
		if (event != null) {
			ProvisionState operationState = event.getOperationState();
			ActivationStatus result = event.getResult();
			if (operationState == ProvisionState.PROVISION_COMPLETED && result == ActivationStatus.SUCCESS
					&& resolveClientVersion() != currentVersion) {
				// store the current version once provisioning succeeded
				ApplicationPrefs.getInstance(context).setClientBaseVersion(versionFive);
				AppLogger.info("OM.DataMigration", "set version:", currentVersion);
			}
		}
		if (resolveClientVersion() == currentVersion) {
			AppLogger.debug("OM.DataMigration", "unregister provision receiver");
			provisionReceiver.unregister();
		}
	}
}
