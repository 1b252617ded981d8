/*
 * Holds the shared auto-connect state that the scan, screen, Wi-Fi and scan-event listeners read
 * and write. The constructor reads interval, signal and dwell thresholds from resources, scaling
 * the intervals and dwells by 1000, and builds the ranking history and screen tracker. initialize
 * must then be called to subscribe the listeners and load the credential state. Each completed
 * scan is handled by ScanListUpdater, which locks this object, picks the auto-connect mode from
 * these flags and chooses the best candidate with isBetterCandidate.
 */
package za.velretro.com.conn;

import android.content.Context;
import android.os.PowerManager;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.CredentialHelper;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.ScanEvent;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMScreenEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.state.IpAssignment;

public final class AutoConnectManager {

    static String logTag = "OM.AutoConnectMgr";
    Context context;
    boolean autoAssigned;
    boolean userEnabled = false;
    boolean screenOnForcedAutoConnect;
	boolean forcedAutoConnect = false;
	/**
	 * A screen-on arriving more than this many milliseconds after the last scan sets
	 * screenOnForcedAutoConnect.
	 */
	private long maxInterscanInterval;
	/**
	 * Starts at construction time and is reset at the end of each ScanListUpdater run.
	 */
	long lastScanTime = System.currentTimeMillis();
	NetworkHistory rankManager;
    ScreenStateTracker screenMonitor;
    private EventListener accountListener;
	/**
	 * Cleared by pauseAutoConnect; while false, ScanListUpdater still ranks candidates but does
	 * not start a connection.
	 */
	boolean autoConnectRunning = true;
	boolean credentialsSet;
	boolean dirAutoConnectAllowed;
	boolean dirAutoConnectDefined;
	ConnectionManager connectionManager;
	
    public AutoConnectManager(Context context, ConnectionManager connectionManager) {
        this.context = context;
        int relocationInterval = context.getResources().getInteger(R.integer.relocation_interval) * 1000;
        int suspendInterval = context.getResources().getInteger(R.integer.suspend_interval) * 1000;
        int minACsig = context.getResources().getInteger(R.integer.min_ac_signal_level);
        int minFACsig = context.getResources().getInteger(R.integer.min_fac_signal_level);
        int minFACdwell = context.getResources().getInteger(R.integer.min_fac_dwell) * 1000;
        int minACdwell = context.getResources().getInteger(R.integer.min_ac_dwell) * 1000;
        this.connectionManager = connectionManager;
        rankManager = new NetworkHistory(this, relocationInterval, suspendInterval, minACsig, minACdwell, minFACsig, minFACdwell);
        screenMonitor = new ScreenStateTracker(this);
        maxInterscanInterval = context.getResources().getInteger(R.integer.max_interscan_interval) * 1000;
    }

	final void handleScreenStateChange(boolean screenOn) {
		screenMonitor.onScreenStateChanged(screenOn);
		if(screenOn) {
			// For example, with maxInterscanInterval 300000 and the last scan 400000 ms ago, the
			// flag becomes true. Turning the screen off does not touch it, so it keeps that value
			// until the next screen-on.
			screenOnForcedAutoConnect = System.currentTimeMillis() - lastScanTime > maxInterscanInterval;
			AppLogger.info(logTag, "ScreenOnForcedAutoConnect: ", screenOnForcedAutoConnect? "enabled": "disabled");
		}
	}
	/**
	 * True only for a candidate ranked above 1 that beats the current best. It wins by higher
	 * rank, then by a lower priority value on equal rank, then by stronger signal on equal rank
	 * and priority; a null best accepts any such candidate. For example, between two rank-3
	 * networks with priorities 2 and 5, the priority-2 one wins whatever the signals.
	 */
	static boolean isBetterCandidate(WiFiNetwork candidate, WiFiNetwork curBestChoice) {
		if(candidate.getRank() > 1) {
			if(curBestChoice == null
					|| 
					(candidate.getRank() > curBestChoice.getRank()) ||										//first condition, candidate rank is better
					(candidate.getRank() == curBestChoice.getRank() &&
					candidate.networkRecord.getPriority() < curBestChoice.networkRecord.getPriority()) ||
					(candidate.getRank() == curBestChoice.getRank() &&
					candidate.networkRecord.getPriority() == curBestChoice.networkRecord.getPriority() && candidate.signal > curBestChoice.signal))
				return true;			
		}
		return false;
	}
	public final void disconnected() {
		 AppLogger.info(logTag, "disconnected from auto connect and the connection mode now is " + ConnectionManager.getInstance(context).getConnectMode());
		 // Both mode flags are cleared here; ScanListUpdater also resets them at the start of each
		 // scan.
		 forcedAutoConnect = false;
		 userEnabled = false;
		 
	}
	public final void initialize() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Seeds the screen state and the forced flag before the screen listener is subscribed.
		if(pm != null) handleScreenStateChange(pm.isScreenOn());
		ServiceLocator.getEventCenter().subscribe(OMScreenEvent.class, new ScreenEventListener(this));
		ServiceLocator.getEventCenter().subscribe(OMAvailableNetworksEvent.class, new AvailableNetworksEventHandler(this, (byte)0));
		ServiceLocator.getEventCenter().subscribe(OMWiFiStateChangeEvent.class, new WifiStateListener(this));
		accountListener = new AccountChangeListener(this, ScanEvent.class);
		// The account listener is attached to the EventManager, not to the event center used for
		// the three subscriptions above.
		EventManager.getInstance().attachListener(accountListener);
		boolean f = ApplicationPrefs.getInstance(context).isAccountSettingsEnabled();
		autoAssigned = SettingsManager.getInstance(context).getCredType() == IpAssignment.AUTO_ASSIGNED;
		// When credentials are not auto-assigned, password saving is off and account settings are
		// enabled, the stored password is cleared before credentialsSet is computed, so that flag
		// reflects the cleared state.
		if(!autoAssigned && SettingsManager.getInstance(context).getRememberpwd() == false && f) {
			SettingsManager.getInstance(context).clearPassword();
		}
		credentialsSet  = CredentialHelper.areCredentialsSet(context);
	}
	public final void onWifiStateChange(boolean enabled) {
		// Enabling Wi-Fi flushes the ranking history; disabling it leaves the history untouched.
		if(enabled) rankManager.flush();
	}
	public final void pauseAutoConnect() {
		autoConnectRunning = false;
	}

	public final void recordConnectionEvent(WiFiNetwork network, ConnectionEventType type) {
		rankManager.recordConnectionEvent(network, type);
	}

	public final void resumeAutoConnect() {
		autoConnectRunning = true;
	}
	@Override
	public final String toString() {
		return rankManager.toString() + String.format("mScreenOnForcedAutoConnect=%s\n", screenOnForcedAutoConnect);
	}

}
