/*
 * Drives a wifi link through idle, initiated, connecting, obtaining-IP, connected, disconnecting,
 * disconnected and exit states, and leaves the platform work to a WifiConnectionManager. The
 * manager reports link progress to onWifiLinkNotification, which tags each event with this machine
 * and posts it to the base StateMachine. onEvent forwards recognised events to the
 * WifiNotificationListener given at construction. createStates must run before
 * initializeTransitionTable, because the table uses the state objects it builds. Calls that change
 * configuration or disconnect synchronize on this machine.
 */
package za.velretro.com.conn.wlan;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.Iterator;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.LazySsid;
import za.velretro.com.conn.wlan.events.LinkAssociationFailedEvent;
import za.velretro.com.conn.wlan.events.LinkAuthenticatingEvent;
import za.velretro.com.conn.wlan.events.LinkAuthenticationFailed;
import za.velretro.com.conn.wlan.events.LinkConnectedEvent;
import za.velretro.com.conn.wlan.events.LinkConnectingEvent;
import za.velretro.com.conn.wlan.events.LinkDisconnectDoneEvent;
import za.velretro.com.conn.wlan.events.LinkDisconnectedEvent;
import za.velretro.com.conn.wlan.events.LinkDisconnectingEvent;
import za.velretro.com.conn.wlan.events.LinkIPFailedEvent;
import za.velretro.com.conn.wlan.events.LinkInitiatedEvent;
import za.velretro.com.conn.wlan.events.ObtainIPAddrEvent;
import za.velretro.com.conn.wlan.events.WifiKeyInvalidEvent;
import za.velretro.com.conn.wlan.events.WifiKeyRequiredEvent;
import za.velretro.com.conn.wlan.events.WifiLinkEvent;
import za.velretro.com.conn.wlan.state.ExitState;
import za.velretro.com.conn.wlan.state.IdleState;
import za.velretro.com.conn.wlan.state.LinkConnectedState;
import za.velretro.com.conn.wlan.state.LinkConnectingState;
import za.velretro.com.conn.wlan.state.LinkDisconnectedState;
import za.velretro.com.conn.wlan.state.LinkDisconnectingState;
import za.velretro.com.conn.wlan.state.LinkInitiatedState;
import za.velretro.com.conn.wlan.state.ObtainingIPState;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.GenericState;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Simple instance of a WLAN state machine.
 */
public final class WifiStateMachine extends StateMachine implements
		WifiLinkListener {

	/**
	 * Receives each event onEvent forwards; when null, events are only logged as errors.
	 */
	private WifiNotificationListener callback;
	/**
	 * Does the platform wifi calls and reports link events back to this machine, which it receives
	 * as its link listener.
	 */
	private WifiConnectionManager wifiAdapter;

	private IdleState initialState;
	private GenericState authenticatingState;
	private LinkInitiatedState associatingState;
	private LinkConnectingState connectingState;
	private ObtainingIPState obtainingIpState;
	private LinkConnectedState connectedState;
	private LinkDisconnectingState disconnectingState;
	/**
	 * Named failedState: association, IP and key failures lead here, and LinkDisconnectDoneEvent
	 * leads back to idle.
	 */
	private LinkDisconnectedState failedState;
	private ExitState finalState;
	/**
	 * Created in initialize rather than the constructor, so it stays null until initialize runs.
	 */
	private WifiScanHandler connectivityChecker;

	public WifiStateMachine(Context context, WifiNotificationListener listener) {
		super("OM.WifiStateMachine", "OM.WifiStateMachine");
		callback = listener;
		// Passing this makes the manager's link events arrive in onWifiLinkNotification.
		wifiAdapter = new WifiConnectionManager(context, this);
	}

	private void notifyConnectionManager(WifiLinkEvent event) {
		if (callback != null) {
			callback.onWifiNotification(event);
		} else {
			AppLogger.error(
							"OM.WifiStateMachine",
							"Unable to notify ConnectionManager on connection progress. Callback is null.");
		}
	}

	/**
	 * Full power maps to the manager's primary channel and scan maps to the secondary one; the
	 * channel's acquire result is returned.
	 */
	public final boolean acquireLock(WifiLockType lockType) {
		boolean result = false;
		switch (lockType) {
		case WIFI_FULLPOWER_LOCK:
			result = wifiAdapter.primaryChannel.acquire();
			break;
		case WIFI_SCAN_LOCK:
			result = wifiAdapter.secondaryChannel.acquire();
			break;
		}
		return result;
	}

	public final int calculateSignalLevel(int rssi, int numLevels) {
		return wifiAdapter.calculateSignalLevel(rssi, numLevels);
	}

	/**
	 * Only hands the network and credentials to the manager and returns no result. Progress is
	 * seen only through the link events that follow.
	 */
	public final void connect(WiFiNetwork network, Credentials credentials) {
		AppLogger.info("OM.WifiStateMachine",
				"associating to access point: ", network.ssid);
		wifiAdapter.connect(network, credentials);
		AppLogger.info("OM.WifiStateMachine", "initiated association procedure");
	}

	@Override
	protected final void createStates() {
		// Each state is built with this machine. These fields must be set before the transition
		// table refers to them.
		initialState = new IdleState(this);
		authenticatingState = new GenericState(this);
		associatingState = new LinkInitiatedState(this);
		connectingState = new LinkConnectingState(this);
		obtainingIpState = new ObtainingIPState(this);
		connectedState = new LinkConnectedState(this);
		disconnectingState = new LinkDisconnectingState(this);
		failedState = new LinkDisconnectedState(this);
		finalState = new ExitState(this);
	}

	public final void delete(int networkId) {
		// Locks on this machine, the same monitor that disconnect, removeNetwork and the other
		// delete use.
		synchronized (this) {
			wifiAdapter.delete(networkId);
		}
	}

	public final void delete(WiFiNetwork network) {
		synchronized (this) {
			wifiAdapter.delete(network);
		}
	}

	public final void disconnect() {
		synchronized (this) {
			boolean result = wifiAdapter.disconnect();

			if (!result) {
				AppLogger.error("OM.WifiStateMachine",
						"disconnect returns: ", Boolean.valueOf(result));
			}

		}
	}

	public final boolean enableWifi(boolean enable) {
		AppLogger.info("OM.WifiStateMachine", "enableWiFi");
		return wifiAdapter.enableWiFi(enable);
	}

	public final List getConfiguredAccessPts() {
		return wifiAdapter.getConfiguredAccessPt();
	}

	/**
	 * Copies the platform WifiInfo into a WifiConnectionInfo. When the manager returns none, it
	 * logs and returns an empty record with blank SSID, BSSID and MAC, network id -1 and zeros
	 * elsewhere, so callers never receive null.
	 */
	public final WifiConnectionInfo getConnectionInfo() {
		WifiConnectionInfo connectionInfo = null;
		WifiInfo info = wifiAdapter.getConnectionInfo();

		if (info != null) {
			connectionInfo = new WifiConnectionInfo(info.getSSID(),
					info.getBSSID(), info.getHiddenSSID(), info.getIpAddress(),
					info.getLinkSpeed(), info.getMacAddress(),
					info.getNetworkId(), info.getRssi());
		} else {
			AppLogger.error("OM.WifiStateMachine",
					"getConnectionInfo() is null!");
			connectionInfo = new WifiConnectionInfo("", "", false, 0, 0, "", -1, 0);
		}
		return connectionInfo;
	}

	/**
	 * Copies the DNS, gateway, IP, lease and server fields of the platform DhcpInfo. When that is
	 * null, every field is 0, so the result is never null.
	 */
	public final DhcpInfo2 getDhcpInfo() {
		DhcpInfo2 dhcpInfo2 = null;
		DhcpInfo dhcpInfo = wifiAdapter.getDhcpInfo();

		if (dhcpInfo != null) {
			dhcpInfo2 = new DhcpInfo2(dhcpInfo.dns1, dhcpInfo.dns2,
					dhcpInfo.gateway, dhcpInfo.ipAddress,
					dhcpInfo.leaseDuration, dhcpInfo.serverAddress);
		} else {
			AppLogger.error("OM.WifiStateMachine", "DHCPInfo is null");
			dhcpInfo2 = new DhcpInfo2(0, 0, 0, 0, 0, 0);
		}

		return dhcpInfo2;
	}

	@Override
	public final BaseState getFinalState() {
		return finalState;
	}

	@Override
	public final BaseState getInitialState() {
		return initialState;
	}

	/**
	 * Returns the connection's IP formatted by StringUtils, or "" with an error log when there is
	 * no connection info.
	 */
	public final String getIpAddress() {
		String ipAddress = "";
		WifiInfo connectionInfo = wifiAdapter.getConnectionInfo();
		if (connectionInfo != null) {
			ipAddress = StringUtils.ipAddressToString(connectionInfo
					.getIpAddress());
		} else {
			AppLogger.error("OM.WifiStateMachine",
					"ConnectionInfo is null!");
		}
		return ipAddress;
	}

	public final int getWifiState() {
		return wifiAdapter.getWifiState();
	}

	/**
	 * Starts the base machine first, then initializes the manager, and only then creates and
	 * registers the scan handler with the enabled flag.
	 */
	public final void initialize(Context context, boolean enabled) {
		super.start();
		wifiAdapter.initialize();
		connectivityChecker = new WifiScanHandler(enabled);
		connectivityChecker.registerListeners();
	}

	@Override
	protected final void initializeTransitionTable() {
		// Main path: idle, initiated, connecting, obtaining IP, connected. Connecting can also be
		// entered from idle or from connected. IP, association and key failures go to failedState,
		// and disconnecting can be entered from connecting, obtaining IP or connected.
		addTransition(LinkInitiatedEvent.class, initialState, associatingState);
		addTransition(LinkConnectingEvent.class, associatingState, connectingState);
		addTransition(LinkConnectingEvent.class, initialState, connectingState);
		addTransition(LinkConnectingEvent.class, connectedState, connectingState);
		addTransition(ObtainIPAddrEvent.class, connectingState, obtainingIpState);
		addTransition(LinkConnectedEvent.class, authenticatingState, connectedState);
		addTransition(LinkConnectedEvent.class, obtainingIpState, connectedState);
		addTransition(LinkIPFailedEvent.class, obtainingIpState, failedState);
		addTransition(LinkAssociationFailedEvent.class, associatingState, failedState);
		addTransition(LinkAssociationFailedEvent.class, connectingState, failedState);
		addTransition(LinkAssociationFailedEvent.class, obtainingIpState, failedState);
		addTransition(WifiKeyInvalidEvent.class, associatingState, failedState);
		addTransition(WifiKeyInvalidEvent.class, connectingState, failedState);
		addTransition(LinkDisconnectingEvent.class, connectedState, disconnectingState);
		addTransition(LinkDisconnectingEvent.class, obtainingIpState, disconnectingState);
		addTransition(LinkDisconnectingEvent.class, connectingState, disconnectingState);
		addTransition(LinkDisconnectedEvent.class, authenticatingState, failedState);
		addTransition(LinkDisconnectDoneEvent.class, failedState, initialState);
		// The disconnecting state gets a timeout value of 3 through the base class.
		setStateTimeout(disconnectingState, 3);
	}

	public final boolean isAssociated() {
		return wifiAdapter.isAssociated();
	}

	public final boolean isConnectedOrConnecting() {
		return wifiAdapter.isConnectedOrConnecting();
	}

	public final boolean isPskAvailable(WiFiNetwork paramWiFiNetwork) {
		return wifiAdapter.isPskAvailable(paramWiFiNetwork);
	}

	public final boolean isWifiEnabled() {
		return wifiAdapter.isWifiEnabled();
	}

	@Override
	protected final boolean onEvent(StateMachineEvent event) {
		// Dispatches on the exact event class, so subclasses fall to the final branch. Returns
		// false for unknown classes, for a LinkConnectedEvent while already connected and for a
		// LinkDisconnectedEvent while idle, and true otherwise.
		boolean result = true;
		Class<?> eventClass = event.getClass();
		if (eventClass.equals(LinkInitiatedEvent.class)) {
			notifyConnectionManager((LinkInitiatedEvent) event);
		} else if (eventClass.equals(LinkConnectingEvent.class)) {
			notifyConnectionManager((LinkConnectingEvent) event);
		} else if (eventClass.equals(ObtainIPAddrEvent.class)) {
			notifyConnectionManager((ObtainIPAddrEvent) event);
		} else if (eventClass.equals(LinkIPFailedEvent.class)) {
			notifyConnectionManager((LinkIPFailedEvent) event);
		} else if (eventClass.equals(LinkConnectedEvent.class)) {
			LinkConnectedEvent event2 = (LinkConnectedEvent) event;
			// A repeated LinkConnectedEvent while already in connectedState is logged and not
			// forwarded to the listener.
			if (getCurrentState() != connectedState) {
				notifyConnectionManager(event2);
				result = true;
			} else {
				AppLogger.info("OM.WifiStateMachine",
						"already LinkConnected, ignoring duplicate");
				result = false;
			}
		} else if (eventClass.equals(LinkAssociationFailedEvent.class)) {
			notifyConnectionManager((LinkAssociationFailedEvent) event);
		} else if (eventClass.equals(WifiKeyRequiredEvent.class)) {
			notifyConnectionManager((WifiKeyRequiredEvent) event);
		} else if (eventClass.equals(WifiKeyInvalidEvent.class)) {
			notifyConnectionManager((WifiKeyInvalidEvent) event);
		} else if (eventClass.equals(LinkAuthenticatingEvent.class)) {
			notifyConnectionManager((LinkAuthenticatingEvent) event);
		} else if (eventClass.equals(LinkAuthenticationFailed.class)) {
			notifyConnectionManager((LinkAuthenticationFailed) event);
		} else if (eventClass.equals(LinkDisconnectingEvent.class)) {
			notifyConnectionManager((LinkDisconnectingEvent) event);
		} else if (eventClass.equals(LinkDisconnectedEvent.class)) {
			LinkDisconnectedEvent event3 = (LinkDisconnectedEvent) event;
			// A disconnect reported while the machine is idle is not forwarded.
			if (getCurrentState() != initialState) {
				notifyConnectionManager(event3);
				result = true;
			} else {
				result = false;
			}
		} else if (eventClass.equals(LinkDisconnectDoneEvent.class)) {
			// handled by the transition only; nothing to notify
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public final void onWifiLinkNotification(WifiLinkEvent event) {
		// Each link event from the manager is tagged with this machine before it is posted to the
		// base StateMachine.
		event.setWifiSM(this);
		super.postEvent(event);
	}

	/**
	 * Mirrors acquireLock: full power releases the primary channel and scan releases the secondary
	 * one.
	 */
	public final boolean releaseLock(WifiLockType wifiLockType) {
		boolean result = false;
		switch (wifiLockType) {
		case WIFI_FULLPOWER_LOCK:
			result = wifiAdapter.primaryChannel.release();
			break;
		case WIFI_SCAN_LOCK:
			result = wifiAdapter.secondaryChannel.release();
			break;
		}
		return result;
	}

	/**
	 * This removes entries from the caller's list, so the list must be modifiable. An entry is
	 * flushed only when its SSID differs from the connected one and its expiration time has
	 * come. Android configurations whose unquoted SSID matches are then
	 * deleted by network id.
	 */
	public final void removeConfiguredNetworks(List lazySsids) {
		// A null or empty list returns at once without reading the connection info.
		if ((lazySsids != null) && (lazySsids.size() > 0)) {
			// One timestamp is used for the whole pass. For example, an entry expiring at 1000 is
			// flushed when currentTime is 1000 or later, and it is kept at 999.
			long currentTime = System.currentTimeMillis();
			// The SSID comes from getConnectionInfo, which is empty when there is no connection,
			// so in that case every expired entry qualifies.
			String connectedSsid = getConnectionInfo().getSSID();
			Iterator lazyIter = lazySsids.iterator();

			while (lazyIter.hasNext()) {
				LazySsid lazySsid = (LazySsid) lazyIter.next();
				long expirationTime = lazySsid.expirationMillis;
				String lazySsidString = lazySsid.ssid;
				
				if (!lazySsidString.equals(connectedSsid)
						&& (currentTime >= expirationTime)) {
					AppLogger.info("OM.WifiStateMachine",
							"flushing lazy entry ", lazySsid.toString());
					// Removing through the iterator keeps the walk over the caller's list valid.
					lazyIter.remove();
					
					if ((lazySsidString != null) && (lazySsidString.length() > 0)) {
						// The configured list is fetched again for each flushed entry.
						List configuredAccessPts = getConfiguredAccessPts();
						WifiConfiguration config = null;

						if ((configuredAccessPts != null)
								&& (configuredAccessPts.size() > 0)) {
							Iterator configIter = configuredAccessPts.iterator();
							while (configIter.hasNext()) {
								config = (WifiConfiguration) configIter.next();
								// Platform SSIDs may be quoted, so quotes are stripped before the
								// exact comparison. Every matching configuration is deleted, not
								// only the first.
								String ssid = WiFiNetwork
										.stripSsidQuotes(config.SSID);
								if (ssid.equals(lazySsidString)) {
									AppLogger.info("OM.WifiStateMachine",
											"removing ssid from Android ",
											lazySsidString);
									// delete(int) synchronizes on this machine, and the same
									// thread already holds that lock if it reached here through a
									// synchronized caller.
									delete(config.networkId);
								}
							}
						}
					}
				}
			}
		}
	}

	public final void removeNetwork(WiFiNetwork network) {
		synchronized (this) {
			AppLogger.info("OM.WifiStateMachine",
					"initiating  disconnect to: ", network.ssid);
			// removeActiveNetworkConfig runs only when removing this network's configuration
			// returns false, and disconnect runs only when both removals return false.
			boolean removed = wifiAdapter.removeNetworkConfig(network);
			// fall back to a plain disconnect when no configuration could be removed
			if (!removed && !wifiAdapter.removeActiveNetworkConfig()) {
				wifiAdapter.disconnect();
			}
		}
	}

	/**
	 * Returns the manager's updatekey result for the network that carries the new key.
	 */
	public final boolean updateKey(WiFiNetwork newNetwork) {
		return this.wifiAdapter.updatekey(newNetwork);
	}

}
