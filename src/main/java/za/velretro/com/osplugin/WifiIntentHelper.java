package za.velretro.com.osplugin;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import za.velretro.com.Util.AppLogger;

/* Helper class to register wifi intents and handling them via different handler than the main thread (uses singleton pattern)*/
final class WifiIntentHelper extends IntentHelper {
	/**
	 * logging tag
	 */
	private static String logTag = "OM.WifiIntentHelper";

	/**
	 * singleton instance
	 */
	private static WifiIntentHelper instance;

	/**
	 * background thread on which wifi intents are delivered
	 */
	private HandlerThread handlerThread = null;

	/**
	 * handler bound to the background thread
	 */
	private Handler handler = null;

	/**
	 * Every wifi receiver is delivered on this one started thread, so a slow receiver delays the
	 * others.
	 */
	private WifiIntentHelper() {
		// The thread is never quit, so it lasts as long as the process.
		handlerThread = new HandlerThread("OM.Wifi_BroadcastReceiver");

		// Start the handler thread.
		handlerThread.start();

		// Create a handler on the thread to receive wifi intents.
		Looper looper = handlerThread.getLooper();
		handler = new Handler(looper);
	}

	/**
	 * singleton pattern to get the instance
	 * 
	 * @return the single instance
	 */
	public static WifiIntentHelper getInstance() {
		// Not synchronized; two threads racing on the first call could each start a handler
		// thread.
		if (instance == null) {
			instance = new WifiIntentHelper();
		}

		return instance;
	}

	/**
	 * registers wifi network change intents with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param networkChangeIntentReceiver
	 *            the intent receiver for connection state changes
	 */
	final void registerWifiNetworkIntent(Context context, WifiNetworkChangeReceiver networkChangeIntentReceiver) {
		// Duplicate calls with the same receiver object only log and do not register it again.
		if (isReceiverRegistered(networkChangeIntentReceiver)) {
			AppLogger.debug(logTag, "network change intent already registered");
		} else {
			IntentFilter wifiNetworkIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiverWithHandler(context, networkChangeIntentReceiver, wifiNetworkIntentFilter, handler);
		}
	}

	/**
	 * registers wifi Rssi change intents with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param rssiIntentReceiver
	 *            the intent receiver for Rssi change events
	 */
	final void registerRssiIntent(Context context, WifiRssiReceiver rssiIntentReceiver) {
		if (isReceiverRegistered(rssiIntentReceiver)) {
			AppLogger.debug(logTag, "RSSI intent already registered");
		} else {
			IntentFilter wifiRssiIntentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
			registerReceiverWithHandler(context, rssiIntentReceiver, wifiRssiIntentFilter, handler);
		}
	}

	/**
	 * registers wifi scan results intent with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param scanResultIntentReceiver
	 *            the intent receiver for scan results during wifi scan
	 */
	final void registerScanResultIntent(Context context, WifiScanResultReceiver scanResultIntentReceiver) {
		if (isReceiverRegistered(scanResultIntentReceiver)) {
			AppLogger.info(logTag, "scan result intent already registered");
		} else {
			IntentFilter wifiScanResultIntentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			registerReceiverWithHandler(context, scanResultIntentReceiver, wifiScanResultIntentFilter, handler);
		}
	}

	/**
	 * registers wifi state intents with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param wifiStateIntentReceiver
	 *            the intent receiver for wifi enable/disable intents
	 */
	final void registerWifiStateIntent(Context context, WifiStateReceiver wifiStateIntentReceiver) {
		if (isReceiverRegistered(wifiStateIntentReceiver)) {
			AppLogger.debug(logTag, "wifi state change intent already registered");
		} else {
			IntentFilter wifiStateIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			registerReceiverWithHandler(context, wifiStateIntentReceiver, wifiStateIntentFilter, handler);
		}
	}

	/**
	 * registers supplicant connection intents with the device OS
	 * 
	 * @param context
	 *            the application context
	 * @param supplicantConnectionReceiver
	 *            the intent receiver for supplicant connection changes
	 */
	final void registerSupplicantConnectionIntent(Context context, SupplicantConnectionReceiver supplicantConnectionReceiver) {
		if (isReceiverRegistered(supplicantConnectionReceiver)) {
			AppLogger.debug(logTag, "supplicant connection intent already registered");
		} else {
			IntentFilter supplicantConnectionIntentFilter = new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			// Uses the same handler as the other wifi receivers, so supplicant connection changes
			// are handled in order with them.
			registerReceiverWithHandler(context, supplicantConnectionReceiver, supplicantConnectionIntentFilter, handler);
		}
	}

	/**
	 * regsiters Supplicant intent receivers with the OS
	 * 
	 * @param context
	 *            the application context
	 * @param supplicantIntentReceiver
	 *            the intent receiver for supplicant intents
	 */
	final void registerSupplicantStateIntent(Context context, SupplicantStateReceiver supplicantIntentReceiver) {
		if (isReceiverRegistered(supplicantIntentReceiver)) {
			AppLogger.debug(logTag, "supplicant state intent already registered");
		} else {
			IntentFilter supplicantIntentFilter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			registerReceiverWithHandler(context, supplicantIntentReceiver, supplicantIntentFilter, handler);
		}
	}
}
