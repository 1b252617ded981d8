/*
 * Static wifi helpers built on a lazily fetched platform WifiManager, plus a throttled internet
 * test. The static initializer fetches the manager and subscribes ScreenSubscriber and
 * ConnectivitySubscriber to the event center. It then creates the tester and its callback and
 * calls isConnected once, logging any exception. When isConnected finds a connected link it starts
 * testInternetConnection, and ConnectivityTestCallback broadcasts the result as an ONLINE or
 * DISCONNECTED wifi event.
 */
package za.velretro.com.conn.wlan;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Iterator;
import java.util.List;

import za.velretro.com.Util.AmIOnTester;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMScreenEvent;

/**
 * 
 * Wifi Utilities.
 */
public final class WifiUtil {
	private static String tag = "OM.WifiUtil";
	/**
	 * Start time in milliseconds of the last internet test. ConnectivitySubscriber resets it to 0
	 * to bypass the throttle.
	 */
	static long lastTestTime = 0;
	private static WifiManager wifiManager;
	private static AmIOnTester connectionTester;
	private static ConnectivityTestCallback testCallback;

	static {
		// The tester and callback are assigned before isConnected, which may call
		// testInternetConnection and use both.
		try {
			wifiManager = fetchWifiManager();
			EventCenter.getInstance().subscribe(OMScreenEvent.class,
					new ScreenSubscriber());
			EventCenter.getInstance().subscribe(OMConnectivityEvent.class,
					new ConnectivitySubscriber());
			connectionTester = new AmIOnTester();
			testCallback = new ConnectivityTestCallback();
			isConnected();
		} catch (Exception ex) {
			AppLogger.error(tag, "Exception: ", ex.getMessage());
		}
	}

	/**
	 * Fetches the manager from the application context only while the cached value is null. The
	 * result can still be null, which the callers check.
	 */
	static WifiManager fetchWifiManager() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) App.getContext().getSystemService(
					"wifi");
			if (wifiManager == null) {
				AppLogger.error(tag, "wifi service doesnt exist");
			}
		}

		return wifiManager;
	}

	// runs at most one internet test every 15 seconds
	static void testInternetConnection() {
		// For example, a lastTestTime of 0 lets the test run. A call 10000 ms after the last test
		// is skipped, and one 15001 ms after runs. The callback is registered before each test,
		// which uses id 2, the id ConnectivityTestCallback handles.
		if (System.currentTimeMillis() - lastTestTime > 15000) {
			lastTestTime = System.currentTimeMillis();
			connectionTester.registerCallback(testCallback);
			AppLogger.info(tag, "testing internet");
			connectionTester.testConnection(App.getContext(), 2);
		}
	}

	private static WifiManager ensureWifiManager() {
		if (wifiManager == null) {
			wifiManager = fetchWifiManager();
		}

		return wifiManager;
	}

	/**
	 * 
	 * @return MAC address of the first active AP
	 */
	public static String getMacAddress() {
		// Returns null when there is no manager or no connection info.
		String macAddress = null;

		if (ensureWifiManager() != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
			} else {
				AppLogger.error(tag, "No active network");
			}
		}

		return macAddress;
	}

	/**
	 * 
	 * @return a list of the access points currently visible in range
	 */
	public static List getScanResult() {
		// Returns null when the manager cannot be obtained.
		if (ensureWifiManager() != null) {
			return wifiManager.getScanResults();
		}
		return null;
	}

	/**
	 * Compares each stripped platform SSID exactly with network.ssid. Returns false for a null
	 * network, a null or empty SSID, a missing manager or a null configured list.
	 */
	public static boolean isConfigurationExists(WiFiNetwork network) {
		if ((ensureWifiManager() != null) && (network != null)
				&& (!StringUtils.isNullOrEmpty(network.ssid))) {
			if (wifiManager == null) {
				wifiManager = fetchWifiManager();
			}
			List configuredWifiList = wifiManager.getConfiguredNetworks();
			if (configuredWifiList != null) {
				Iterator wifiIter = configuredWifiList.iterator();
				while (wifiIter.hasNext()) {
					String mSSID = WiFiNetwork
							.stripSsidQuotes(((WifiConfiguration) wifiIter
									.next()).SSID);
					if (mSSID.equals(network.ssid)) {
						AppLogger.info(tag, "configuration found: ", mSSID);
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isConnected() {
		return isConnected(null);
	}

	/**
	 * A null ssid matches whatever SSID the current connection reports. Connected needs wifi
	 * enabled, a nonempty SSID equal to the target, a nonzero IP address and supplicant state
	 * ASSOCIATED or COMPLETED.
	 */
	public static boolean isConnected(String ssid) {

		boolean connected = false;

		if (ensureWifiManager() != null) {
			if (!wifiManager.isWifiEnabled()) {
				return connected;
			} else {

				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String testSSID = ssid;

				if (testSSID == null && wifiInfo != null) {
					testSSID = wifiInfo.getSSID();
				}

				if (wifiInfo != null && wifiInfo.getSSID() != null
						&& wifiInfo.getSSID().length() > 0
						&& wifiInfo.getSSID().equals(testSSID)
						&& wifiInfo.getIpAddress() != 0) {
					if ((wifiInfo.getSupplicantState() == SupplicantState.ASSOCIATED)
							|| (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)) {
						connected = true;
					}
				}
			}
		}
		// A positive result also starts the throttled internet test, so every caller of
		// isConnected can trigger it.
		if (connected) {
			testInternetConnection();
		}
		return connected;
	}

	public static boolean isWifiEnabled() {

		if (ensureWifiManager() != null) {
			return wifiManager.isWifiEnabled();
		}
		return false;

	}
}
