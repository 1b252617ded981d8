/*
 * Runs the connectivity check after a Wi-Fi connection by sending HTTP requests to configured
 * AmIOn URLs, then decides from the response which event to post next. onEnter reads the
 * AmIOnUrlListEvent payload and starts a timed request and a parallel pre-auth probe. A matching
 * response body leads to a WifiConnectedEvent, and a non-matching one to a PreAuthEvent, a
 * WalledGardenEvent or a disconnect. Timeouts retry until the attempt limit posts an
 * AmIOnFailureEvent. Every event posted here carries this state's accumulator, and onExit cancels
 * the pending timeout.
 */
package za.velretro.com.conn.state2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Timer;

import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.conn.LazySsid;
import za.velretro.com.conn.accumulator.ConnectionAccumulatorHelper;
import za.velretro.com.conn.events.AmIOnFailureEvent;
import za.velretro.com.conn.events.PreAuthEvent;
import za.velretro.com.conn.events.WalledGardenEvent;
import za.velretro.com.conn.events.WifiConnectedEvent;
import za.velretro.com.conn.state.AmIOnUrlListEvent;
import za.velretro.com.conn.state.ConfigResult;
import za.velretro.com.conn.state.ProbeRequest;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.CaptiveStage;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.q.http.HttpResponse;

public final class AmIOnState extends BaseConnectionState {

    /**
     * Entry used by the latest request; postConnectionEvent matches the response body against its
     * configured response text.
     */
    private AmIOnEntry currentUrlEntry;

    /**
     * 1-based number of the current attempt, also sent as the HTTP request id.
     */
    protected int attemptCount;

    protected final int defaultTimeoutSeconds;

    protected final int maxAttempts;

    private PreAuthProbe probe;

    private ArrayList amIOnUrls;

    /**
     * System.nanoTime() at onEnter, used to work out how much of the pre-auth time budget is left.
     */
    private long startNanos;

    /**
     * Pending timeout; replaced for each attempt and cancelled on exit.
     */
    protected Timer timer;

    protected final int timeoutSeconds;

    /**
     * Index of the entry last used; it advances before each request and is not reset in onEnter,
     * so the rotation carries over between entries into this state.
     */
    private int urlIndex;

    public AmIOnState(StateMachine stateMachine) {
        super("TestAmIOnState", stateMachine);
        urlIndex = 0;
        attemptCount = 1;
        maxAttempts = 3;
        timeoutSeconds = 20;
        defaultTimeoutSeconds = 20;
        probe = new PreAuthProbe(this);
    }

    // Records the details of one AmIOn HTTP exchange in the state's accumulator
    static void addAmIOnTrace(AmIOnState state, String url, String userAgent, String responseData,
            int statusCode) {
        Accumulator trace = new Accumulator("AmIOnTrace");
        trace.addLeafAccumulator(new LeafAccumulator("URL", url));
        trace.addLeafAccumulator(new LeafAccumulator("UserAgent", userAgent));
        trace.addLeafAccumulator(new LeafAccumulator("ResponseData", responseData));
        trace.addLeafAccumulator(new LeafAccumulator("StatusCode", String.valueOf(statusCode)));
        trace.addLeafAccumulator(new LeafAccumulator("ProxyUsed", String.valueOf(false)));
        state.addAccumulator(trace);
    }

    /**
     * Counts the failed attempt first, then compares it with maxAttempts 3. Attempt 1 fails, the
     * count becomes 2 and a retry starts; attempt 2 fails, the count becomes 3 and the failure
     * event is posted, so two requests go out before giving up.
     */
    protected final void handleAmIOnFailure() {
        attemptCount ++;
        if (attemptCount >= maxAttempts) {
            String logMessage = "AmIOn max trials exceeded, Internet connectivity check failed";
            AppLogger.info(super.logTag, logMessage);
            postAmIOnFailureEvent();
        } else {
            String logMessage = "Unable to contact sniff server, retrying";
            AppLogger.info(super.logTag, logMessage);
            startAmIOnTest(defaultTimeoutSeconds);
        }
    }

    /**
     * Called from AmIOnTimeoutTask on the java.util.Timer thread, so any retry request or failure
     * event starts from that thread.
     */
    protected final void onAmIOnTimeout() {
        String logMessage = "AmIOn timeout for attempt=";
        AppLogger.info(super.logTag, logMessage, attemptCount);
        handleAmIOnFailure();
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        String errorMessage = "received null payload in TestAmIOnState";
        AmIOnUrlListEvent receivedEvent = (AmIOnUrlListEvent) getPayload();
        // With no payload the state only logs: no timer is armed and no request is sent.
        if (receivedEvent == null) {
            AppLogger.error(super.logTag, errorMessage);
        } else {
            // On a retry, connection details are written again into this state's accumulator
            // before the check starts.
            if (receivedEvent.isRetry()) {
                ConnectionAccumulatorHelper accumulatorHelper = ConnectionAccumulatorHelper.getInstance();
                WiFiNetwork connectedNetwork = (WiFiNetwork) receivedEvent.getNetwork();
                ConnectionOrigin connectionMode = receivedEvent.getConnectionMode();
                Context context = super.context;
                Accumulator retryAccumulator = getAccumulator();
                accumulatorHelper.setConnectionInfo(connectedNetwork, connectionMode, context, retryAccumulator);
            }
            WiFiNetwork activeNetwork = (WiFiNetwork) receivedEvent.getNetwork();
            activeNetwork.setNetworkOutOfService(false);
            activeNetwork.setRTNFalsePostiveNetwork(false);
            broadcastConnectionEvent(ConnectionState.CHECKING_CONNECTVITY, activeNetwork);
            // OS-initiated connections get their connectReason here, since setConnectionInfo skips
            // it for them.
            if (receivedEvent.getConnectionMode() == ConnectionOrigin.OS_CONN) {
                setConnectReasonParamsForOSInitiated(activeNetwork.requiresAuthentication());
            }
            // Counter and start time are reset before the first request, so the retry limit and
            // the pre-auth time budget count from this entry.
            attemptCount = 1;
            amIOnUrls = receivedEvent.getAmIOnUrlList();
            startNanos = System.nanoTime();
            startAmIOnTest(defaultTimeoutSeconds);
            // For initiating Pre Auth Probe
            probe.initiateProbe(activeNetwork);
        }
    }

    @Override
    public final void onExit() {
        super.onExit();
        resetAmIOnTest();
    }

    protected final void postAmIOnFailureEvent() {
        AmIOnUrlListEvent receivedEvent = (AmIOnUrlListEvent) super.getPayload();
        ConnectionOrigin connectionMode = receivedEvent.getConnectionMode();
        WiFiNetwork activeNetwork = (WiFiNetwork) receivedEvent.getNetwork();
        AmIOnFailureEvent outEvent = new AmIOnFailureEvent(connectionMode, activeNetwork);
        outEvent.setAccumulator(accumulator); // Update Accumulator from TestAmIOnState
        super.postEvent(outEvent);
    }

    protected final void postAuthEvent(HttpResponse httpResponse) {
        boolean lazyFlush = false;
        AmIOnUrlListEvent receivedEvent = (AmIOnUrlListEvent) super.getPayload();
        ConnectionOrigin connectionMode = receivedEvent.getConnectionMode();
        WiFiNetwork activeNetwork = (WiFiNetwork) receivedEvent.getNetwork();
        boolean authenticationRequired = activeNetwork.requiresAuthentication();
        boolean autoConnecEnabled = getConnectionManager().isAutoConnecEnabled();
        // Lazy flush applies only when the OS started the connection, the network needs
        // authentication, a lazy record for the SSID has USER_CONN mode and auto-connect is off.
        // The network is then disconnected and no event is posted.
        if (connectionMode == ConnectionOrigin.OS_CONN && authenticationRequired) {
            LazySsid lazySsidInfo = getConnectionManager().getLazyInfo(activeNetwork.ssid);
            if (lazySsidInfo != null) {
                if (lazySsidInfo.mode == ConnectionOrigin.USER_CONN && !autoConnecEnabled) {
                    lazyFlush = true;
                }
            }
        }
        if (lazyFlush) {
            AppLogger.info(super.logTag, "Disconnecting the nework in lazy flush:", activeNetwork.ssid);
            getConnectionManager().disconnect(activeNetwork);
        } else if (authenticationRequired) {
            ConfigResult amIOnResult = new ConfigResult(currentUrlEntry.getUrl(),
                    currentUrlEntry.getResponse(), httpResponse);
            long AMION_MDS_TIME = 40000L;
            long currentNanos = System.nanoTime();
            // The nanosecond difference divided by 1,000,000 is in milliseconds and is subtracted
            // from 40000; 12.5 s elapsed gives 40000 - 12500 = 27500, and more than 40000 ms
            // elapsed gives a negative value.
            long timeSpentInSecs = (long) ((currentNanos - startNanos) / 1000000.0);
            // Calling getPreAuthProbeResult() to handle the network pre-auth state
            ProbeRequest preAuthProbeResult = probe.getPreAuthProbeResult(AMION_MDS_TIME - timeSpentInSecs);
            AppLogger.info(super.logTag, "Raising PreAuthEvent for Network=", activeNetwork);
            PreAuthEvent outEvent = new PreAuthEvent(amIOnResult, preAuthProbeResult, connectionMode,
                    activeNetwork);
            outEvent.setAccumulator(accumulator); // Update Accumulator from TestAmIOnState
            super.postEvent(outEvent);
        } else {
            // No authentication is required yet the response did not match, which is reported as a
            // walled garden.
            WalledGardenEvent outEvent = new WalledGardenEvent(connectionMode, activeNetwork);
            outEvent.setAccumulator(accumulator); // Update Accumulator from TestAmIOnState
            super.postEvent(outEvent);
        }
    }

    protected final void postConnectionEvent(HttpResponse httpResponse) {
        // The non-zero default is kept unless the check succeeds on a network that needs no
        // authentication and the connection was not OS-initiated, in which case it becomes 0.
        int connectionErrorCode = 14407;
        String responseBody = httpResponse.getResponseBody();
        // A missing body or a missing current entry cannot be matched, so it is handled like a
        // failed match.
        if (responseBody == null || currentUrlEntry == null) {
            String logMessage = "failed to determine connectivity as AmIOn config is missing/invalid";
            AppLogger.error(super.logTag, logMessage);
            postAuthEvent(httpResponse);
        } else {
            // Success means the body contains the configured response text anywhere, not that it
            // equals it.
            if (responseBody.contains(currentUrlEntry.getResponse())) {
                String logMessage = "found configured response data, AmIOn is true";
                AppLogger.info(super.logTag, logMessage);
                AmIOnUrlListEvent receivedEvent = (AmIOnUrlListEvent) super.getPayload();
                ConnectionOrigin connectionMode = receivedEvent.getConnectionMode();
                WiFiNetwork activeNetwork = (WiFiNetwork) receivedEvent.getNetwork();
                HotspotProvider hotspotProvider = activeNetwork.getAccessType();
                if (!activeNetwork.requiresAuthentication()) {
                    if (connectionMode != ConnectionOrigin.OS_CONN) {
                        connectionErrorCode = 0;
                    }
                }
                CaptiveStage captiveStage = CaptiveStage.AM_I_ON;
                WifiConnectedEvent outEvent = new WifiConnectedEvent(connectionErrorCode, connectionMode,
                        hotspotProvider, activeNetwork, captiveStage);
                outEvent.setAccumulator(accumulator); // Update Accumulator from TestAmIOnState
                super.postEvent(outEvent);
            } else {
                String logMessage = "response data does not contain configured response data, AmIOn is false";
                AppLogger.error(super.logTag, logMessage);
                postAuthEvent(httpResponse);
            }
        }
    }

    /**
     * Cancelling stops the pending timeout from firing after the state has been left.
     */
    protected final void resetAmIOnTest() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * onEnter passes requiresAuthentication(): true records "other", false records "unknown".
     */
    public final void setConnectReasonParamsForOSInitiated(boolean z) {
        String connectReason = "unknown";
        if (z) {
            connectReason = "other";
        }
        getAccumulator().addLeafAccumulator(
                new LeafAccumulator("connectReason", connectReason));
    }

    protected final void startAmIOnTest(int timeoutSeconds) {
        String logMessage = "starting AmIOn test: AmIOn test no:%d, timeout: %d seconds";
        logMessage = String.format(logMessage, attemptCount, timeoutSeconds);
        AppLogger.info(super.logTag, logMessage);
        // The timer is armed before the request, so the timeout still drives the retry or failure
        // path even when testConnection sends nothing, as with an empty URL list.
        startTimer(timeoutSeconds);
        testConnection(timeoutSeconds);
    }

    protected final void startTimer(int timeoutSeconds) {
        // A cancelled java.util.Timer cannot schedule again, so each attempt gets a new Timer; the
        // old one is cancelled so its pending task cannot also fire.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        AmIOnTimeoutTask timeoutTask = new AmIOnTimeoutTask(this);
        // Delay is in milliseconds: 20 seconds gives 20000.
        timer.schedule(timeoutTask, timeoutSeconds * 1000);
        
    }

    protected final void testConnection(int timeoutSeconds) {
        if (amIOnUrls.size() > 0) {
            // The index advances before use: starting from 0 with three entries, the order is 1,
            // 2, 0, 1; with one entry it is always 0.
            urlIndex = (urlIndex + 1) % amIOnUrls.size();
            currentUrlEntry = (AmIOnEntry) amIOnUrls.get(urlIndex);
            String logMessage = "starting connectivity test url: %s";
            logMessage = String.format(logMessage, currentUrlEntry.getUrl());
            AppLogger.info(super.logTag, logMessage);
        } else {
            String logMessage = "AmIOn entry configured is empty/null";
            AppLogger.error(super.logTag, logMessage);
            return;
        }
        String amIOnUrl = currentUrlEntry.getUrl();
        AmIOnHttpCallback httpCallback = new AmIOnHttpCallback(this,
                currentUrlEntry.getUserAgent());
        // Connect and read timeouts have the same length as the state timer.
        httpCallback.httpRequest.setConnectTimeout(timeoutSeconds * 1000);
        httpCallback.httpRequest.setReadTimeout(timeoutSeconds * 1000);
        int requestId = attemptCount;
        String logMessage = "AmIOn http request id: ";
        AppLogger.info(httpCallback.amIOnManager.logTag, logMessage, requestId);
        httpCallback.httpRequest.sendHttpRequest(amIOnUrl, 0, null, requestId);
    }
}
