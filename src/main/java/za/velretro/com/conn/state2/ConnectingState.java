package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.cert.CertManager;
import za.velretro.com.cert.Certificate;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.accumulator.ConnectionAccumulatorHelper;
import za.velretro.com.conn.events.ConnectionFailedEvent;
import za.velretro.com.conn.state.CredentialsState;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiStateMachine;
import za.velretro.com.conn.wlan.payload.WifiPayload;
import za.velretro.com.config.EapConfig;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.WifiError;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.statemachine.StateMachinePayload;

/**
 *
 * Connecting to a network is about getting the network config and then
 * issuing the request.
 *
 */
public final class ConnectingState extends BaseConnectionState {

    /**
     * Creates the state under the name "ConnectingState" on the given machine; the constructor
     * does nothing else.
     */
    public ConnectingState(StateMachine stateMachine) {
        super("ConnectingState", stateMachine);
    }

    // we keep track of the session identifier which we increment at each
    // new connection attempt
    protected final void incrementSessionId() {
        ConnectionManager connectionManager = getConnectionManager();
        connectionManager.incrementSessionId();
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        StateMachinePayload payload = super.getPayload();
        // A null payload is only logged, so the machine stays in this state with no event posted.
        if(null == payload) {
            AppLogger.e(TAG, "received null payload during connection initiation");
        }
        else if(payload instanceof CredentialsState) {
            CredentialsState credentialsState = (CredentialsState) payload;
            // we have received the request to use certain credentials for
            // the connection
            this.initiateConnection(credentialsState);
        }
        else if(payload instanceof WifiPayload) {
            WifiPayload wifiPayload = (WifiPayload) payload;
            // we have received a connected event and have to handle the
            // connection as if initiated by us at this point
            this.inheritConnection(wifiPayload);
        }
        else {
            // Unknown payload types are logged by simple class name and otherwise ignored.
            AppLogger.e(TAG, String.format("received unknown payload %s during connection initiation",
                    payload.getClass().getSimpleName()));
        }
    }

    //******************************************************************************************************************
    //                                           CONNECTION HANDLERS
    //*******************************************************************************************************************

    protected final void inheritConnection(WifiPayload wifiPayload) {
        // we extract the information we need
        WiFiNetwork wifiNetwork = wifiPayload.getWifiNetwork();

        // we do not initiate but inherit the connection, for instance when some system component
        // connected and the broadcast was received here.
        this.broadcastConnectionEvent(ConnectionState.CONNECTING, wifiNetwork);
    }

    protected final void initiateConnection(CredentialsState credentialsState) {

        // The state machine is fetched up front but only used when no certificate error is found.
        WifiStateMachine wifiSM = super.getWifiSM();

        // network to connect to
        WiFiNetwork wifiNetwork = (WiFiNetwork) credentialsState.getNetwork();

        // we increment the session id before initiating the connection
        this.incrementSessionId();


        // This test is always true for a non-null argument, so the accumulator steps run on every
        // initiated connection; a null credentialsState would already have failed at getNetwork
        // above.
        if(credentialsState instanceof CredentialsState) {
            CredentialsState credentials = (CredentialsState) credentialsState;

            // The accumulator is told about the connecting state before the connection info is
            // set, and both happen before any event is broadcast, so listeners of the CONNECTING
            // event see a filled accumulator.
            ConnectionAccumulatorHelper.getInstance().onConnectingState(getAccumulator());

            ConnectionAccumulatorHelper.getInstance().setConnectionInfo(
                    (WiFiNetwork)credentials.getNetwork(), credentials.getConnectionMode(),
                    context, getAccumulator());
        }

        // we send the connecting state event
        this.broadcastConnectionEvent(ConnectionState.CONNECTING, wifiNetwork);

        // before we do the connect request as a final step we have to detect
        // any possible known issues that would prevent the connection like certificates
        // for instance
        if(this.isCertificateError(wifiNetwork)) {
            // we emit a connection failed event directly
            ConnectionFailedEvent connectionFailed =
                    new ConnectionFailedEvent(WifiError.EAP_CERTIFICATE_FAILURE,
                            credentialsState.getConnectionMode(),
                            wifiNetwork);
            // The failure event carries the same accumulator as this attempt, so the failure is
            // recorded against the session id just incremented.
            connectionFailed.setAccumulator(this.getAccumulator());
            // On a certificate error no connect request is ever issued; the CONNECTING event has
            // already been broadcast, so listeners see CONNECTING followed by the failure.
            super.postEvent(connectionFailed);
        }
        else {
            // we are clear to do the connection and send the connect request
            wifiSM.connect(wifiNetwork, credentialsState.getCredentials());
        }
    }

    /**
     * Returns true only for 802.1X networks whose EAP config names a non-empty certificate that
     * the certificate manager cannot match to a valid one. As a side effect it marks the network
     * CERTIFICATE_EXPIRED and disables it for auto-connect.
     */
    protected final boolean isCertificateError(WiFiNetwork wifiNetwork) {

        // A network without a record, or one that is not 802.1X, never counts as a certificate
        // error.
        if(wifiNetwork.networkRecord != null && wifiNetwork.networkRecord.is8021X()) {
            EapConfig eapConfig = wifiNetwork.networkRecord.getEapConfig();
            String certificate = (null != eapConfig) ? eapConfig.getCertificate() : null;
            if(!StringUtils.isNullOrEmpty(certificate)) {
                Certificate cert = new Certificate(certificate);

                // look for a valid certificate
                if (CertManager.getInstance().getValidCertUname(cert) == null) {
                    // expired
                    wifiNetwork.setConnectionStatus(ConnectionState.CERTIFICATE_EXPIRED);

                    {
                        // update auto-connect

                        if(getConnectionManager().getAutoConnectManager() != null) {
                            // Auto-connect is disabled for this network so it is not retried
                            // automatically with the same certificate; skipped when no
                            // auto-connect manager exists.
                            getConnectionManager().getAutoConnectManager().
                                    recordConnectionEvent(wifiNetwork, ConnectionEventType.DISABLE);
                        }
                    }

                    return true;
                }
            }
        }

        // Missing EAP config or an empty certificate also land here, so the connect request still
        // goes ahead.
        return false;
    }
}
