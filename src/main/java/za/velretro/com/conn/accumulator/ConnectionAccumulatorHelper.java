/*
 * Keeps one active connection accumulator, registered under the name "ConnectionInfo", and fills
 * it with connection and disconnection details. State handlers swap the active accumulator in
 * through setActiveAccumulator, either directly or through getAccumulator for retries. They hand
 * it to the registry for serialization when a connection ends. setConnectionInfo writes session,
 * user, mode and network leaves into whichever accumulator it is given. The disconnect time
 * setters work on the active one, so one must have been set first.
 */
package za.velretro.com.conn.accumulator;

import android.content.Context;

import java.util.Locale;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SignalUtils;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.TimeUtil;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.AccumulatorRegistry;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.SessionId;
import za.velretro.com.conn.wlan.WifiConnectionInfo;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public final class ConnectionAccumulatorHelper {

    /**
     * Null until one of the setters runs, and kept after serialization, so a later serialize call
     * hands the same instance to the registry again.
     */
    private Accumulator activeAccumulator;

    private static ConnectionAccumulatorHelper instance = null;

    private AccumulatorRegistry accumulatorStore;

    private ConnectionAccumulatorHelper() {
        accumulatorStore = AccumulatorRegistry.getInstance();
    }

    private void serializeActiveAccumulator() {
        accumulatorStore.serializeAccumulator(activeAccumulator);
    }

    public static ConnectionAccumulatorHelper getInstance() {
        if (instance == null) {
            instance = new ConnectionAccumulatorHelper();
        }
        return instance;
    }

    /**
     * Only AMION_RETRY and MDS_CONNECTION_REQUEST produce an accumulator; INHERITED_CONNECTION and
     * CONNECTION_REQUEST return null, so callers for those sources must supply their own.
     */
    public final Accumulator getAccumulator(AccumulatorSource accumulatorType) {
        String connectionTag = "ConnectionAccumulatorHelper";
        AppLogger.info(connectionTag, "Creating accumulator for ", accumulatorType);

        Accumulator newAccumulator = null;
        // A retry first serializes the current accumulator, then replaces it with a fresh
        // "ConnectionInfo" one that becomes active and is registered in its place, so the earlier
        // attempt's data is handed off before it is displaced.
        if (accumulatorType == AccumulatorSource.AMION_RETRY) {
            serializeActiveAccumulator();
            setActiveAccumulator(new Accumulator("ConnectionInfo"));
            newAccumulator = activeAccumulator;
        } else if (accumulatorType == AccumulatorSource.MDS_CONNECTION_REQUEST) {
            newAccumulator = new Accumulator("ConnectionInfo");
        }
        return newAccumulator;
    }

    public final Accumulator getActiveAccumulator() {
        return activeAccumulator;
    }

    public final void onConnectingState(Accumulator accumulator) {
        setActiveAccumulator(accumulator);
    }

    /**
     * Serializes but keeps the field, so the same accumulator stays active until a setter replaces
     * it; onMdsExitState behaves the same way.
     */
    public final void onIdleState() {
        serializeActiveAccumulator();
    }

    public final void onMdsConnectedState(Accumulator accumulator) {
        setActiveAccumulator(accumulator);
    }

    public final void onMdsExitState() {
        serializeActiveAccumulator();
    }

    /**
     * Updates both the field and the registry entry named "ConnectionInfo", so lookups by that
     * name return the accumulator this helper writes to.
     */
    public final void setActiveAccumulator(Accumulator activeAccumulator) {
        this.activeAccumulator = activeAccumulator;
        accumulatorStore.replaceAccumulator("ConnectionInfo",
                this.activeAccumulator);
    }

    /**
     * Writes into the accumulator passed as the last argument, which shadows the field, so a
     * caller can fill an accumulator that is not the active one. Leaves go in a fixed order:
     * device and start times, session id, user, client id, timestamp, mode, a nested NetworkInfo
     * accumulator, then connectReason.
     */
    public final void setConnectionInfo(WiFiNetwork wifiNetwork, ConnectionOrigin connectionOrigin,
            Context context, Accumulator activeAccumulator) {
        String connectReason = "unknown";
        String currentSessionId;
        Accumulator networkAccumulator;
        WifiConnectionInfo wifiInfo;
        String clientMacAddress;
        LeafAccumulator clientMacAddressAccumulator;
        LeafAccumulator directoryIdAccumulator;
        LeafAccumulator ssidAccumulator;
        String bssid = null;
        LeafAccumulator bssidAccumulator;
        String securityMode;
        LeafAccumulator securityModeAccumulator;
        LeafAccumulator signalStrengthAccumulator;
        String percentage;
        LeafAccumulator signalPercentageAccumulator;
        String accessProcedure;

        final SettingsManager settingsManager = SettingsManager
                .getInstance(context);
        final ApplicationPrefs applicationPrefs = ApplicationPrefs
                .getInstance(context);
        String domain = settingsManager.getUserName();
        final String userDomain = settingsManager.getDomain();
        if (userDomain.length() > 0) {
            domain += "@" + userDomain;
        }
        activeAccumulator.addLeafAccumulator(new LeafAccumulator("DeviceTime",
                TimeUtil.getCurrentDeviceTime()));
        activeAccumulator.addLeafAccumulator(new LeafAccumulator(
                "ConnectionStartTime", TimeUtil.getCurrentTime()));
        // OS-initiated connections get no baseSessionId and, further down, no connectReason;
        // AmIOnState records connectReason for them separately.
        if (connectionOrigin != ConnectionOrigin.OS_CONN) {
            currentSessionId = SessionId.getCurrentSessionId();
            activeAccumulator.addLeafAccumulator(new LeafAccumulator(
                    "baseSessionId", currentSessionId));
        }
        activeAccumulator
                .addLeafAccumulator(new LeafAccumulator("userId", domain));
        activeAccumulator.addLeafAccumulator(new LeafAccumulator("clientId",
                applicationPrefs.getClientID()));
        activeAccumulator.addLeafAccumulator(new LeafAccumulator("timestamp",
                settingsManager.getClientIDTimestamp()));
        activeAccumulator.addLeafAccumulator(new LeafAccumulator("Mode",
                ConnectionManager.getInstance(context).getConnectMode().toString()));
        networkAccumulator = new Accumulator("NetworkInfo");
        wifiInfo = ConnectionManager.getInstance(context).getWifiConnectionInfo();
        // Lowercased with an English locale so the result does not depend on the device locale;
        // null when there is no Wi-Fi info or no MAC, and the leaf is still added with that null
        // value.
        clientMacAddress = wifiInfo != null && wifiInfo.getMacAddress() != null ? wifiInfo
                .getMacAddress().toLowerCase(Locale.ENGLISH) : null;
        clientMacAddressAccumulator = new LeafAccumulator(
                "clientMacAddress", clientMacAddress);
        networkAccumulator.addLeafAccumulator(clientMacAddressAccumulator);
        directoryIdAccumulator = new LeafAccumulator("directoryId",
                wifiNetwork.getDirID());
        networkAccumulator.addLeafAccumulator(directoryIdAccumulator);
        ssidAccumulator = new LeafAccumulator("ssid", wifiNetwork.ssid);
        networkAccumulator.addLeafAccumulator(ssidAccumulator);
        // bssid stays null when the network has none, so accessPointMacAddress is then added with
        // a null value.
        if (wifiNetwork.bssid != null) {
            bssid = wifiNetwork.bssid.toLowerCase(Locale.ENGLISH);
        }
        bssidAccumulator = new LeafAccumulator("accessPointMacAddress", bssid);
        networkAccumulator.addLeafAccumulator(bssidAccumulator);
        securityMode = WiFiNetwork.android2ipassWifiEncryption(wifiNetwork.security);
        securityModeAccumulator = new LeafAccumulator("securityMode", securityMode);
        networkAccumulator.addLeafAccumulator(securityModeAccumulator);
        signalStrengthAccumulator = new LeafAccumulator("signalStrength",
                String.valueOf(wifiNetwork.signal));
        networkAccumulator.addLeafAccumulator(signalStrengthAccumulator);
        percentage = String.valueOf(SignalUtils.convertWifiDbmToPercentage(wifiNetwork.signal));
        signalPercentageAccumulator = new LeafAccumulator("signalPercentage",
                percentage);
        networkAccumulator.addLeafAccumulator(signalPercentageAccumulator);
        accessProcedure = "";
        // accessProcedure is only recorded for networks that have a network record and are not
        // exclusive; an absent or empty auth method is written as an empty string rather than
        // omitted.
        if (wifiNetwork.networkRecord != null && !wifiNetwork.isExclusive()) {
            String authMethod = wifiNetwork.networkRecord.getAuthMethod();
            if (authMethod != null && authMethod.length() > 0) {
                accessProcedure = wifiNetwork.networkRecord.getAuthMethod();
            }
            LeafAccumulator accessProcedureAccumulator = new LeafAccumulator(
                    "accessProcedure", accessProcedure);
            networkAccumulator.addLeafAccumulator(accessProcedureAccumulator);
            // authMethod appears only when an EAP config exists, holding its protocol, or an empty
            // string when the protocol is null or empty.
            if (wifiNetwork.networkRecord.getEapConfig() != null) {
                String protocol = wifiNetwork.networkRecord.getEapConfig().getProtocol();
                LeafAccumulator authMethodAccumulator;
                if (protocol != null && protocol.length() > 0) {
                    authMethodAccumulator = new LeafAccumulator("authMethod", protocol);
                    networkAccumulator.addLeafAccumulator(authMethodAccumulator);
                } else {
                    authMethodAccumulator = new LeafAccumulator("authMethod", "");
                    networkAccumulator.addLeafAccumulator(authMethodAccumulator);
                }
            }
        }
        activeAccumulator.addAccumulator(networkAccumulator);
        // Origins other than USER_CONN, FORCED_CONN and AUTO_CONN keep the "unknown" default.
        if (connectionOrigin != ConnectionOrigin.OS_CONN) {
            if (connectionOrigin == ConnectionOrigin.USER_CONN) {
                connectReason = "user";
            } else if (connectionOrigin == ConnectionOrigin.FORCED_CONN) {
                connectReason = "forced";
            } else if (connectionOrigin == ConnectionOrigin.AUTO_CONN) {
                connectReason = "auto";
            }
            activeAccumulator.addLeafAccumulator(new LeafAccumulator(
                    "connectReason", connectReason));
        }

    }

    /**
     * Makes sure a DisconnectStartTime exists: if none was recorded or it is empty, the start is
     * stamped now, just before the end. A disconnect without an earlier setDisconnectStartTime
     * call therefore gets a near-zero duration. Works on the field, so an active accumulator must
     * already be set.
     */
    public final void setDisconnectEndTime() {
        Accumulator activeAccumulator = this.activeAccumulator;
        if (StringUtils.isNullOrEmpty(activeAccumulator
                .getValue("DisconnectStartTime"))) {
            activeAccumulator.addLeafAccumulator(new LeafAccumulator(
                    "DisconnectStartTime", TimeUtil.getCurrentTime()));
        }
        activeAccumulator.addLeafAccumulator(new LeafAccumulator(
                "DisconnectEndTime", TimeUtil.getCurrentTime()));
    }

    /**
     * setDisconnectEndTime relies on this value and fills it in only when it is missing.
     */
    public final void setDisconnectStartTime() {
        activeAccumulator.addLeafAccumulator(new LeafAccumulator(
                "DisconnectStartTime", TimeUtil.getCurrentTime()));
    }
}
