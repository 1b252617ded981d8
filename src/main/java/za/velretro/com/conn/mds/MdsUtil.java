/*
 * Reports whether the device's active network is something other than Wi-Fi. The
 * ConnectivityManager is kept in a static field that is looked up when the class loads and looked
 * up again on later calls while it is still null.
 */
package za.velretro.com.conn.mds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;

/**
 * Utility class for MDS connectivity. 
 */
public final class MdsUtil {

	private static String logTag = "OM.MdsUtil";
	
	private static ConnectivityManager connectivityManager = obtainConnectivityManager();
	
	private static ConnectivityManager obtainConnectivityManager() {
		
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);		
		}
		
		if (connectivityManager == null) {
			AppLogger.error( logTag, "connectivity service doesnt exist");
		}
		return connectivityManager;
	}
	
	/**
	 * @return true if there is an active network that is not Wi-Fi.
	 */
	public static boolean isMdsConnected() {

		boolean connected = false;
		
		// If the lookup at class load returned null, try again here so a later call can still
		// succeed.
		if (connectivityManager == null) {
			connectivityManager = obtainConnectivityManager();
		}

		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			if (activeNetworkInfo != null) {
				AppLogger.info(logTag, "active network:", activeNetworkInfo);

				// Any type other than TYPE_WIFI counts as connected, so a mobile or Ethernet
				// network gives true.
				switch (activeNetworkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					connected = false;
					break;
				default:
					connected = true;
					break;
				}
			}
		}

		// Stays false when no manager is available or there is no active network.
		return connected;
	}
}
