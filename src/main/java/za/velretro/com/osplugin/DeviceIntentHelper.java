package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import za.velretro.com.Util.AppLogger;

/* Helper class to register device intents. uses singleton
 * pattern */
final class DeviceIntentHelper extends IntentHelper {
	/**
	 * logging tag
	 */
	private static String logTag = "OM.DeviceIntentHelper";

	/**
	 * singleton instance
	 */
	private static DeviceIntentHelper instance = null;

	/**
	 * Private so instances come only from getInstance; the register methods are static and need no
	 * instance.
	 */
	private DeviceIntentHelper() {
	}

	/**
	 * registers device connectivity intents with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param connectivityIntentReceiver
	 *            the intent receiver for connection state changes
	 */
	static void registerConnectivityIntent(Context context, ConnectivityReceiver connectivityIntentReceiver) {
		// The check goes by the receiver object, so a new receiver instance is registered again
		// even if an equal one was already registered.
		if (isReceiverRegistered(connectivityIntentReceiver)) {
			AppLogger.info(logTag, "screen intent already registered");
		} else {
			IntentFilter connectivityIntentFilter = new IntentFilter();
			connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registration goes through the shared IntentHelper map, so later calls with this same
			// receiver only log.
			registerReceiver(context, connectivityIntentReceiver, connectivityIntentFilter);
		}
	}

	/**
	 * registers device locale intents with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param localeIntentReceiver
	 *            the intent receiver for locale changes
	 */
	static void registerLocaleIntent(Context context, LocaleReceiver localeIntentReceiver) {
		if (isReceiverRegistered(localeIntentReceiver)) {
			AppLogger.info(logTag, "locale intent already registered");
		} else {
			// Locale changes carry one action, so the filter is built with it directly instead of
			// using addAction.
			IntentFilter localeIntentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
			registerReceiver(context, localeIntentReceiver, localeIntentFilter);
		}
	}

	/**
	 * registers device screen intents with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param screenIntentReceiver
	 *            the intent receiver for screen intents
	 */
	static void registerScreenIntent(Context context, ScreenReceiver screenIntentReceiver) {
		if (isReceiverRegistered(screenIntentReceiver)) {
			AppLogger.info(logTag, "screen intent already registered");
		} else {
			// One receiver takes both screen on and screen off, so it must tell them apart by the
			// intent action.
			IntentFilter screenIntentFilter = new IntentFilter();
			screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(context, screenIntentReceiver, screenIntentFilter);
		}
	}

	/**
	 * registers device shutdown intents with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param shutdownIntentReceiver
	 *            the intent receiver for shutdown intents
	 */
	static void registerShutdownIntent(Context context, ShutdownReceiver shutdownIntentReceiver) {
		if (isReceiverRegistered(shutdownIntentReceiver)) {
			AppLogger.info(logTag, "shutdown intent already registered");
		} else {
			IntentFilter shutdownIntentFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
			registerReceiver(context, shutdownIntentReceiver, shutdownIntentFilter);
		}
	}

	/**
	 * singleton pattern to get the instance
	 * 
	 * @return the single instance
	 */
	public static DeviceIntentHelper getInstance() {
		// Lazy creation with no lock; two threads calling this for the first time could each build
		// an instance.
		if (instance == null) {
			instance = new DeviceIntentHelper();
		}

		return instance;
	}
}
