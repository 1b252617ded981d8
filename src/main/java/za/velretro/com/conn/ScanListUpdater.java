/*
 * Runs the auto-connect decision for one completed scan under the AutoConnectManager lock. It
 * first feeds the scan into the ranking history, then picks a mode, but only when Wi-Fi is not
 * connected, connecting or in its pre-connect phase. User-enabled mode applies when the screen is
 * on and admin auto-connect is on. Forced mode applies when the screen is dark, or when a
 * screen-on forced auto-connect is pending without admin auto-connect. In either mode it ranks
 * each auto-connectable network, keeps the best by isBetterCandidate, and asks the
 * ConnectionManager to connect unless auto-connect is paused or authorization was rejected.
 */
package za.velretro.com.conn;

import java.util.Iterator;
import java.util.List;

import za.velretro.com.Update.AuthorizationManager;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.Update.AuthorizationState;
import za.velretro.com.state.ConnectionOrigin;

final class ScanListUpdater implements Runnable {

    final AvailableNetworksEventHandler handler;
    final List networks;

    ScanListUpdater(AvailableNetworksEventHandler handler, List networks) {
        this.handler = handler;
        this.networks = networks;
    }

    @Override
    public final void run() {
        AutoConnectManager autoConnect = handler.autoConnect;
        // Scans run on their own threads; this lock serializes runs so one run's flag resets and
        // candidate choice never interleave with another's.
        synchronized(autoConnect) {
            boolean admincontrolledAutoConnect = ConfigManager.getInstance(autoConnect.context).isAutoConnect();
            // Both mode flags start false for every scan, so a mode holds only for the scan that
            // chose it.
            autoConnect.userEnabled = false;
            autoConnect.forcedAutoConnect = false;
            autoConnect.rankManager.onScanResultAvailable(networks);
            // Mode choice: screen on with admin auto-connect gives userEnabled, and screen on
            // without it gives forced only if screenOnForcedAutoConnect is set. A dark screen
            // gives forced regardless of the admin setting. While connected, connecting or
            // pre-connecting, neither flag is set.
            WiFiNetwork bestcandidate = null;
            //while connected or connecting, no auto-connect mode is selected
            boolean stateNotReadyForAutoConnect = autoConnect.connectionManager.isWifiConnectedOrConnecting() || autoConnect.connectionManager.isPreConnectPhase();
            //User is seeing the phone screen
            if(autoConnect.screenMonitor.isScreenOn() && admincontrolledAutoConnect) autoConnect.userEnabled = !stateNotReadyForAutoConnect;
            else if((autoConnect.screenMonitor.isDark() || (admincontrolledAutoConnect == false && 
                    autoConnect.screenMonitor.isScreenOn() && autoConnect.screenOnForcedAutoConnect))&& !stateNotReadyForAutoConnect){
                autoConnect.forcedAutoConnect = true;
            }
            if(autoConnect.userEnabled || autoConnect.forcedAutoConnect) {
                // The directory flags are recomputed from scratch for this scan and are only read
                // by the summary log below.
                autoConnect.dirAutoConnectDefined = false;
                autoConnect.dirAutoConnectAllowed = false;
                WiFiNetwork candidate;
                for(Iterator it = networks.iterator(); it.hasNext();) {
                    candidate = (WiFiNetwork) it.next();
                    if(autoConnect.rankManager.isAutoConnectable(candidate, autoConnect.forcedAutoConnect)) {
                        // Directory rules apply only in user-enabled mode: a network with a
                        // directory entry is ranked only if that entry enables auto-connect.
                        // Networks without an entry, and every network in forced mode, are ranked
                        // directly.
                        if(autoConnect.forcedAutoConnect == false && ConfigManager.getInstance(autoConnect.context).isDirAutoConnectDefined(candidate)){
                            autoConnect.dirAutoConnectDefined = true;
                            if(ConfigManager.getInstance(autoConnect.context).isAutoConnectEnabledinDir(candidate) == true){ //if it is allowed in dir
                                autoConnect.dirAutoConnectAllowed = true;
                                autoConnect.rankManager.rankNetwork(candidate);
                                if(AutoConnectManager.isBetterCandidate(candidate, bestcandidate)){
                                    bestcandidate = candidate;
                                }
                            }
                        } else{
                            autoConnect.rankManager.rankNetwork(candidate);
                            if(AutoConnectManager.isBetterCandidate(candidate, bestcandidate)){
                                bestcandidate = candidate;
                            }
                        }
                        // Logged for every auto-connectable candidate, including directory-defined
                        // ones that were not ranked in this pass.
                        AppLogger.info(AutoConnectManager.logTag, 
                                String.format("candidate: %s rank=%d priority=%d sig=%d ", 
                                        candidate.ssid, 
                                        candidate.getRank(), 
                                        candidate.networkRecord.getPriority(),
                                        candidate.signal));
                    }
                }
                // With no ranked candidate above rank 1, nothing is initiated and no summary is
                // logged.
                if(bestcandidate != null) {
                    if(autoConnect.userEnabled)
                        AppLogger.info(AutoConnectManager.logTag, "autoconnect mode: user-enabled");
                    else AppLogger.info(AutoConnectManager.logTag, "autoconnect mode: offload");
                    
                    if(!autoConnect.autoConnectRunning){
                        AppLogger.debug(AutoConnectManager.logTag, "not auto connecting (paused)");
                    } else if(AuthorizationManager.getInstance().getAuthorizationResult() == AuthorizationState.Rejected){
                           AppLogger.debug(AutoConnectManager.logTag, "authorization failed, no autoconnect");
                    } else {
                        AppLogger.info(AutoConnectManager.logTag, String.format("initiating auto-connect to %s rank=%d", bestcandidate, bestcandidate.getRank()));
                        // AUTO_CONN is the default; FORCED_CONN is used only when forced mode was
                        // chosen for this scan.
                        ConnectionOrigin connMode = ConnectionOrigin.AUTO_CONN;
                        if(autoConnect.userEnabled){
                            connMode = ConnectionOrigin.AUTO_CONN;
                        } else if(autoConnect.forcedAutoConnect){
                            connMode = ConnectionOrigin.FORCED_CONN;
                        } else{
                            AppLogger.debug(AutoConnectManager.logTag, "Something is wrong, mAutoConnect and mForcedAutoConnect are false and still going for auto-connect");
                        }

                        boolean f = ApplicationPrefs.getInstance(autoConnect.context).isAccountSettingsEnabled();
                        // Same condition initialize uses to clear the password; here it only marks
                        // credentials as not set just before connecting.
                        if(!autoConnect.autoAssigned && SettingsManager.getInstance(autoConnect.context).getRememberpwd() == false && f) {
                            AppLogger.info(AutoConnectManager.logTag, "password save diabled");
                            autoConnect.credentialsSet = false;
                        }
                        // Reached only when a best candidate exists, auto-connect is running and
                        // authorization was not rejected.
                        autoConnect.connectionManager.initiateConnection(connMode, bestcandidate);
                    }
                    AppLogger.info(AutoConnectManager.logTag, "ssid=" + bestcandidate.ssid + ", admin controlled=" + ConfigManager.getInstance(autoConnect.context).isAdminControlledAutoConnect() 
                      + ", dir ac=" + ConfigManager.getInstance(autoConnect.context).isDirAutoConnectEnabled()
                      + ", user pref=" + (SettingsManager.getInstance(autoConnect.context).autoConnectPrefExists()? SettingsManager.getInstance(autoConnect.context).isAutoconnect() : "no user prev set")
                      + ", forced=" + autoConnect.forcedAutoConnect
                      + ", eligible=" + (autoConnect.dirAutoConnectDefined? autoConnect.dirAutoConnectAllowed : "no auto connect eligible param set"));
                }
            }
            // Updated after every scan whether or not a connection started;
            // handleScreenStateChange measures the interscan gap from it.
            autoConnect.lastScanTime = System.currentTimeMillis();
        }
    }
}
