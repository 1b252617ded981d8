package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.TimeUtil;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.conn.AutoConnectManager;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.events.DisconnectDoneEvent;
import za.velretro.com.conn.events.DisconnectRequestEvent;
import za.velretro.com.conn.events.WalledGardenEvent;
import za.velretro.com.conn.state.AssociationFailedEvent;
import za.velretro.com.conn.state.LoginResultEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiStateMachine;
import za.velretro.com.conn.accumulator.GisLoginResult;
import za.velretro.com.t.model.ProfileHolder;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.WifiError;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.statemachine.StateMachinePayload;
import za.velretro.com.dispatch.DisconnectedEvent;
import za.velretro.com.dispatch.EventManager;

public final class ConnectionFailedState extends BaseConnectionState {

    public ConnectionFailedState(StateMachine stateMachine) {
        super("ConnectionFailedState", stateMachine);
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        AppLogger.d(TAG, this.getName(), " enter");

        StateMachinePayload payload = this.getPayload();

        // here we are in an error state so this should never be null. if it is
        // then we emit a default disconnect done
        if(payload == null) {
            AppLogger.e(TAG, "null payload during ConnectionFailedState, will send disconnect done");
            this.postEvent(new DisconnectDoneEvent(null));
        }
        else if(payload instanceof AssociationFailedEvent) {
            AssociationFailedEvent associationFailed =  (AssociationFailedEvent) payload;
            this.processAssociationFailurePayload(associationFailed);
        }
        else if(payload instanceof LoginResultEvent) {
            LoginResultEvent loginResult =  (LoginResultEvent) payload;
            this.processLoginFailedPayload(loginResult);
        }
        else {
            // Any other payload is only logged; no disconnect event is posted, so the machine
            // stays in this state.
            AppLogger.e(TAG, "unknwon payload during ConnectionFailedState");
        }
    }

    protected final void processAssociationFailurePayload(AssociationFailedEvent associationFailedEvent) {

        int errorStatusCode = associationFailedEvent.getFailureCode();

        // we extract the network first so that the failure details are still available
        WiFiNetwork wifiConnection = (WiFiNetwork) associationFailedEvent.getNetwork();

        // we set the association failed data on the network
        this.setAssociationFailedData(errorStatusCode, wifiConnection);

        // here if the connection failed it should be demoted
        {
            AutoConnectManager autoConnectMgr = getConnectionManager().getAutoConnectManager();
            if(autoConnectMgr != null) {
                autoConnectMgr.recordConnectionEvent(wifiConnection, ConnectionEventType.DEMOTE);
            }
        }

        // we map the association failure reason to the connection status we expose

        ConnectionState connectionStatus; // for the official status code through this event

        WifiError associationFailureReason = associationFailedEvent.getAssociationFailureReason();
        // Failure reasons without a case, including any added later, fall back to
        // CONNECTION_FAILED.
        switch(associationFailureReason) {

            case ASSOCIATION_FAILED:{
                connectionStatus = ConnectionState.ASSOCIATION_FAILED;
                break;
            }

            case FAILED_TO_OBTAIN_IP: {
                connectionStatus = ConnectionState.IP_CONFIG_FAILED;
                break;
            }

            case EAP_CERTIFICATE_FAILURE: {
                connectionStatus = ConnectionState.CERTIFICATE_EXPIRED;
                break;
            }

            case EAP_AUTHENTICATION_FAILURE: {
                connectionStatus = ConnectionState.LOGIN_FAILED;
                break;
            }

            case WIFI_KEY_INVALID: {
                connectionStatus = ConnectionState.WIFI_KEY_INVALID;
                break;
            }
            default:
                connectionStatus = ConnectionState.CONNECTION_FAILED;
                break;
        }

        // broadcast an event for the application status and one for the connection
        this.broadcastConnectionEvent(connectionStatus, wifiConnection, errorStatusCode);

        // we broadcast a connection result event with the last error status and code
        this.broadcastConnectionResultEvent(ConnectionState.CONNECTION_FAILED, wifiConnection, errorStatusCode);



        // for client initiated connections the network configuration is removed if allowed
        if(getConnectionManager().isClientInitiatedConnection()) {

            if(getConnectionManager().removeNetworkConfigAllowed(wifiConnection)) {
                WifiStateMachine wifiSM = super.getWifiSM();
                if(wifiSM != null) {
                    AppLogger.i(TAG, "removing network configuration");
                    wifiSM.removeNetwork(wifiConnection);
                }
            }
        }

        // we send the disconnected event and the disconnect done event with the network
        this.broadcastConnectionEvent(ConnectionState.DISCONNECTED,
                wifiConnection, errorStatusCode);
        // The event actions run their connection-failure actions on this.
        EventManager.getInstance().dispatchEvent(new DisconnectedEvent(), 4);

        this.postEvent(new DisconnectDoneEvent(wifiConnection));
    }

    protected final void processLoginFailedPayload(LoginResultEvent loginResultEvent) {

        // Stays 0 only if neither the preauth branch nor the login code sets it; one of the two
        // branches below always assigns it.
        int errorCode = 0;

        WiFiNetwork wifiNetwork = (WiFiNetwork) loginResultEvent.getNetwork();
        ConnectionOrigin connectionMode = loginResultEvent.getConnectionMode();
        int loginCode = loginResultEvent.getLoginResult();

        //check for preauth code response.
        boolean isConnectivityTestRequired = false;
        ProfileHolder profile = wifiNetwork != null ? wifiNetwork.getPreAuthAction() : null;
        // A preauth command of "blacklist", compared ignoring case, blocks the network. A profile
        // with null details or command would throw here.
        boolean isPreAuthActionBlocked = profile != null && profile.details.command.equalsIgnoreCase("blacklist");

        if(isPreAuthActionBlocked) {
            wifiNetwork.setBlackListedInPreAuth(true);
            // When preauth blocks the network, 17105 replaces the login code. A connectivity test
            // is flagged only if the login code was 17100.
            errorCode = 17105;
            isConnectivityTestRequired = loginCode == 17100;
            AppLogger.i(TAG, "Setting blackListedInPreAuth=true");
            super.addLeafAccumulator(new LeafAccumulator("PreAuthBlacklistStatusCode",String.valueOf(17105)));
        }
        else {
            errorCode = loginCode;
        }

        // The RTN code is an empty string when no RTN response exists, and setRTNStatusCode then
        // records nothing.
        String rtn_status_code = this.getRTNPreAuthSQMStausCode();
        this.setRTNStatusCode(rtn_status_code);

        // we record the assessment parameters for networks that require authentication
        if(wifiNetwork.requiresAuthentication()) {
            this.setINRParams(getConnectionManager().getAppVisibilityDuringConnection(), wifiNetwork);
        }

        // test for false positives even if not sending
        super.evaluatePossibleFalsePositive(wifiNetwork);

        // we also want a login event
        this.broadcastConnectionEvent(ConnectionState.LOGIN_FAILED, wifiNetwork, errorCode,
                new GisLoginResult(isConnectivityTestRequired, rtn_status_code));

        // we broadcast the connection result and demote the network
        this.broadcastConnectionResultEvent(ConnectionState.CONNECTION_FAILED, wifiNetwork, errorCode, rtn_status_code);
        // The event actions run their connection-failure actions on this.
        EventManager.getInstance().dispatchEvent(new DisconnectedEvent(), 4);

        {
            AutoConnectManager autoConnectMgr = getConnectionManager().getAutoConnectManager();
            if(autoConnectMgr != null) {
                autoConnectMgr.recordConnectionEvent(wifiNetwork, ConnectionEventType.DEMOTE);
            }
        }

        // Codes 17103 and 17105 are treated as dynamic false positives. For user connections they
        // surface as a walled garden; otherwise the network is disconnected.
        switch (errorCode) {

            case 17103:
            case 17105:

                AppLogger.i(TAG, "dynamic false postive network detected");

                if(connectionMode == ConnectionOrigin.USER_CONN) {
                    // for user initiated connection we expose it as a walled garden
                    this.broadcastWalledGarden(wifiNetwork, connectionMode);
                }
                else {
                    this.requestDisconnect(connectionMode, wifiNetwork);
                }

                break;


            default:

                // default for a failed login at the moment
                if( wifiNetwork.isBlackListedInPreAuth() && connectionMode == ConnectionOrigin.USER_CONN ) {
                    // PreAuth API errors are shown to the user
                    this.broadcastWalledGarden(wifiNetwork, connectionMode);
                }
                else {
                    this.requestDisconnect(connectionMode, wifiNetwork);
                }
                break;
        }
    }

    // posts a walled garden event for the network
    private void broadcastWalledGarden(WiFiNetwork wifiNetwork, ConnectionOrigin connectionMode) {
        WalledGardenEvent walledGarden =  new WalledGardenEvent(connectionMode, wifiNetwork);
        walledGarden.setAccumulator(accumulator);
        super.postEvent(walledGarden);
    }


    // posts an event requesting a disconnect for the network
    private void requestDisconnect(ConnectionOrigin connectionMode, WiFiNetwork wifiNetwork) {
        DisconnectRequestEvent disconnectRequest =
                new DisconnectRequestEvent(connectionMode, wifiNetwork);
        disconnectRequest.setAccumulator(accumulator);
        super.postEvent(disconnectRequest);
    }

    protected final void setAssociationFailedData(int errorCode, WiFiNetwork wifiNetwork) {

        // The end time is recorded first so it is captured even if later steps throw.
        String connEnd = TimeUtil.getCurrentTime();
        super.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime",connEnd));

        // The connection status is always recorded as 0 together with the association error code.
        this.setConnectionStatus(Integer.parseInt("0"), errorCode);

        if(wifiNetwork.requiresAuthentication()) {
            this.setINRParams(getConnectionManager().getAppVisibilityDuringConnection(), wifiNetwork);
        }

        // test for false positives even if not sending
        super.evaluatePossibleFalsePositive(wifiNetwork);
    }
}
