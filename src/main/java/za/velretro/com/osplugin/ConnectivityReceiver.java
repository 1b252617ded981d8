package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.conn.accumulator.NetworkUtil;
import za.velretro.com.events.EventSource;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.state.ConnectionLevel;

/* simple receiver to handle network connection changes */
final class ConnectivityReceiver extends BaseEventReceiver {
	/**
	 * plugin identifier
	 */
	private static String logTag = "OM.OSConnectionReceiver";

	/**
	 * whether the initial sticky connectivity intent has been handled
	 */
	private static boolean stickyHandled;

	/**
	 * cached connectivity manager
	 */
	private ConnectivityManager connectivityManager = null;

	/**
	 * last known network type
	 */
	private String networkType = "unknown";

	/**
	 * default constructor
	 */
	public ConnectivityReceiver() {
		// The flag is static, so creating any new receiver resets it for all instances.
		stickyHandled = false;
	}

	/**
	 * checks the connectivity state and notify observers.
	 * 
	 * @param context
	 *            the application context
	 */
	private void checkConnectivity(Context context) {
		if (context == null) {
			AppLogger.error(logTag, "invalid context");
		} else {
			// check the connectivity
			ConnectivityManager connMgr = null;

			// check if we have connection manager cached.
			if (connectivityManager == null) {
				// The local connectivityManager field is never assigned, so this branch always
				// runs.
				connMgr = Initializer.getInstance().getConnectivityManager(context);
			} else {
				connMgr = connectivityManager;
			}

			// proceed if connmgr is ok.
			if (connMgr != null) {
				NetworkInfo info = connMgr.getActiveNetworkInfo();
				if (info == null) {
					AppLogger.info(logTag, "no default network available");
					// With no active network the last known network type is reported, which is
					// "unknown" before the first connected check.
					notifyConnectivity(ConnectionLevel.DISCONNECTED, networkType);
				} else {
					AppLogger.info(logTag, "NetworkInfo:", info);
					ConnectionLevel connected = OsUtil.isNetworkConnected(info);
					networkType = OsUtil.getNetworkType(info.getType());

					setAppOptOut (connected, networkType);

					notifyConnectivity(connected, networkType);
				}
			}
		}
	}// checkConnectivity

	/**
	 * broadcasts a connectivity event with the given level and network type
	 */
	private void notifyConnectivity(ConnectionLevel connectivityLevel, String type) {
		OMConnectivityEvent connEvent = new OMConnectivityEvent(connectivityLevel, type, EventSource.OS);
		broadcastEvent(connEvent);
	}// notifyConnectivity

	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Only the first sticky broadcast after construction is acted on; later replays
				// are logged and dropped.
				if (!isInitialStickyBroadcast()) {
					checkConnectivity(context);
				} else {
					if (!stickyHandled) {
						stickyHandled = true;
						checkConnectivity(context);
					} else {
						AppLogger.info(logTag, "ignoring sticky connection intent");
					}
				}
			}
		}
	}// onReceive

	protected final void setAppOptOut(ConnectionLevel connected, String type) {
		// Example: connected over wifi, or any non-connected level, clears opt-out; ONLINE over
		// mobile sets it; other cases leave it as it is.
		if ((connected != ConnectionLevel.CONNECTED) || ((connected == ConnectionLevel.CONNECTED) && NetworkUtil.isWiFiType(type))) {
			Analytics.setAppOptOut(false);
		} else if (NetworkUtil.isMobileType(type)) {
			Analytics.setAppOptOut(true); // opt out
		}

	}// setAppOptOut 
}
