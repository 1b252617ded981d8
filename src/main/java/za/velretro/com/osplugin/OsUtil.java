package za.velretro.com.osplugin;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.SupplicantState;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.accumulator.NetworkUtil;
import za.velretro.com.state.ConnectionLevel;
import za.velretro.com.state.LinkState;
import za.velretro.com.state.NetworkStatus;
import za.velretro.com.state.SupplicantState2;

/**
 * a container class for utility functions
 */
public final class OsUtil {
	/**
	 * logging tag
	 */
	private static String logTag = "OM.OSUtil";

	/**
	 * converts android supplicant state to application's state
	 * 
	 * @param osState
	 *            the supplicant state
	 * @return the application compatible supplicant state value
	 */
	static SupplicantState2 convertSupplicantState(SupplicantState osState) {
		SupplicantState2 supplicantState = SupplicantState2.UNINITIALIZED;

		// A null osState throws NullPointerException at the switch; any other unlisted state maps
		// to UNINITIALIZED.
		switch (osState) {
		case ASSOCIATING:
			supplicantState = SupplicantState2.ASSOCIATING;
			break;

		case ASSOCIATED:
			supplicantState = SupplicantState2.ASSOCIATED;
			break;

		case AUTHENTICATING:
			supplicantState = SupplicantState2.AUTHENTICATING;
			break;

		case COMPLETED:
			supplicantState = SupplicantState2.COMPLETED;
			break;

		case DISCONNECTED:
			supplicantState = SupplicantState2.DISCONNECTED;
			break;

		case DORMANT:
			supplicantState = SupplicantState2.DORMANT;
			break;

		case FOUR_WAY_HANDSHAKE:
			supplicantState = SupplicantState2.FOUR_WAY_HANDSHAKE;
			break;

		case GROUP_HANDSHAKE:
			supplicantState = SupplicantState2.GROUP_HANDSHAKE;
			break;

		case INACTIVE:
			supplicantState = SupplicantState2.INACTIVE;
			break;

		case INTERFACE_DISABLED:
			supplicantState = SupplicantState2.INTERFACE_DISABLED;
			break;

		case INVALID:
			supplicantState = SupplicantState2.INVALID;
			break;

		case SCANNING:
			supplicantState = SupplicantState2.SCANNING;
			break;

		case UNINITIALIZED:
			supplicantState = SupplicantState2.UNINITIALIZED;
			break;

		default:
			// Logs the default value rather than osState, so the log does not show which state was
			// unknown.
			AppLogger.debug(logTag, "unknown state: ", supplicantState.toString());
			break;
		}

		return supplicantState;
	}// convertSupplicantState

	/**
	 * converts android detailed state to application's state
	 * 
	 * @param osState
	 *            the detailed state
	 * @return the application compatible link state value
	 */
	static LinkState convertDetailedState(DetailedState osState) {
		LinkState linkState = LinkState.UNKNOWN;

		// Unlisted detailed states map to UNKNOWN; a null osState throws at the switch.
		switch (osState) {
		case IDLE:
			linkState = LinkState.LINK_IDLE;
			break;

		case OBTAINING_IPADDR:
			linkState = LinkState.LINK_OBTAINING_IPADDR;
			break;

		case SUSPENDED:
			linkState = LinkState.LINK_SUSPENDED;
			break;

		case VERIFYING_POOR_LINK:
			linkState = LinkState.VERIFYING_POOR_LINK;
			break;

		case AUTHENTICATING:
			linkState = LinkState.LINK_AUTHENTICATING;
			break;

		case BLOCKED:
			linkState = LinkState.LINK_BLOCKED;
			break;

		case CAPTIVE_PORTAL_CHECK:
			linkState = LinkState.LINK_CAPTIVE_PORTAL_CHECK;
			break;

		case CONNECTED:
			linkState = LinkState.LINK_CONNECTED;
			break;

		case CONNECTING:
			linkState = LinkState.LINK_CONNECTING;
			break;

		case DISCONNECTED:
			linkState = LinkState.LINK_DISCONNECTED;
			break;

		case DISCONNECTING:
			linkState = LinkState.LINK_DISCONNECTING;
			break;

		case SCANNING:
			linkState = LinkState.LINK_SCANNING;
			break;

		case FAILED:
			linkState = LinkState.LINK_FAILED;
			break;

		default:
			AppLogger.debug(logTag, "unknown state: ", osState.toString());
			break;
		}

		return linkState;

	}// convertDetailedState

	/**
	 * converts android network state to application's state
	 * 
	 * @param osState
	 *            the network state
	 * @return the application compatible network state value
	 */
	static NetworkStatus convertNetworkState(State osState) {
		NetworkStatus networkState = NetworkStatus.UNKNOWN;

		switch (osState) {
		case CONNECTED:
			networkState = NetworkStatus.CONNECTED;
			break;

		case CONNECTING:
			networkState = NetworkStatus.CONNECTING;
			break;

		case DISCONNECTED:
			networkState = NetworkStatus.DISCONNECTED;
			break;

		case DISCONNECTING:
			networkState = NetworkStatus.DISCONNECTING;
			break;

		case SUSPENDED:
			networkState = NetworkStatus.SUSPENDED;
			break;

		default:
			// Logs the UNKNOWN result rather than osState.
			AppLogger.debug(logTag, "unknown state: ", networkState.toString());
			break;
		}

		return networkState;
	}// convertNetworkState

	/**
	 * gets the network type.
	 * 
	 * @param networkType
	 *            the network type
	 * @return the corresponding application specific network type
	 */
	public static String getNetworkType(int networkType) {
		String nwType;

		// Every type other than wifi and wimax, including ethernet and bluetooth, is reported as
		// "mobile".
		switch (networkType) {
		case ConnectivityManager.TYPE_WIFI:
			nwType = "wifi";
			break;

		case ConnectivityManager.TYPE_WIMAX:
			nwType = "wimax";
			break;
		default:
			// Includes all mobile connection types
			nwType = "mobile";

		}
		return nwType;
	}

	/**
	 * Checks if the given network details specify that it is connected, and
	 * further differentiates this by ConnectionLevel.CONNECTED and
	 * ConnectionLevel.ONLINE for non-mobile and mobile networks respectively.
	 * 
	 * @param nwInfo
	 *            - The network details.
	 * 
	 * @return value of type ConnectionLevel
	 */
	public static ConnectionLevel isNetworkConnected(NetworkInfo nwInfo) {
		ConnectionLevel isConnected = ConnectionLevel.DISCONNECTED;
		if (nwInfo == null) {
			AppLogger.info(logTag, "network info cannot be null");
		} else {
			AppLogger.info(logTag, "Network Info: ", nwInfo.toString());
			String type = getNetworkType(nwInfo.getType());

			// Both branches give the same level: ONLINE for mobile types and CONNECTED for
			// everything else.
			if (nwInfo.getState() == State.CONNECTED) {
				isConnected = NetworkUtil.isMobileType(type) ? ConnectionLevel.ONLINE : ConnectionLevel.CONNECTED;
			} else if (nwInfo.isConnected()) {
				isConnected = NetworkUtil.isMobileType(type) ? ConnectionLevel.ONLINE : ConnectionLevel.CONNECTED;
			}
		}
		return isConnected;
	}
}
