/*
 * Drives the RTN client through EventCenter under Robolectric. Each request or connection-progress
 * broadcast is followed by idling the main looper. The ids of the resulting
 * OMRtnRequestProgressEvents are collected in order. The test checks one message per trigger, the
 * stored response action, and that turning RTN off stops sending. Settings and the bus are
 * process-wide singletons shared across the steps, so the steps depend on their order.
 */
package com.evtavia.rtn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.config.WifiNetworkRecord;
import za.velretro.com.conn.accumulator.RtnAccumulatorHelper;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMRtnRequestEvent;
import za.velretro.com.events.OMRtnRequestProgressEvent;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

/** RTN messages as the login state and connection progress raise them, sent by the client App starts, and the answer kept for the login. */
@RunWith(RobolectricTestRunner.class)
public class MessagingClientTest {

    /**
     * Holds the ids of sent requests in arrival order; the assertions count and index into this
     * list.
     */
    private final List<Integer> sent = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // RTN must be on, or the first request would send nothing.
        SettingsManager.getInstance(context).setRTNEnableState(1);
        EventCenter.getInstance().subscribe(OMRtnRequestProgressEvent.class, new EventReceiver<OMRtnRequestProgressEvent>() {
            @Override
            public void onEvent(OMRtnRequestProgressEvent event) {
                sent.add(event.getApiId());
            }
        });
    }

    private void request(int id, RtnErrorCode code, String user, String password) {
        EventCenter.getInstance().broadcast(new OMRtnRequestEvent(id, code, user, password, true));
        // Runs the handlers queued on the main looper, so the send has happened before any
        // assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void credentialCheckAnswerSteersLogin() {
        // Request id 14 with the Authenticating code must produce exactly one message and leave
        // AUTH_SUCCESS as the action stored for API_CONNECT_ATTEMPT_AUTH.
        request(14, RtnErrorCode.Authenticating, "user@example.net", "secret");
        assertEquals(1, sent.size());
        assertEquals(RtnResponseAction.AUTH_SUCCESS,
                RtnAccumulatorHelper.getInstance().getRTNResponseAction(RtnRequestType.API_CONNECT_ATTEMPT_AUTH));

        // an authenticating network that got its address is reported as a connect attempt
        WiFiNetwork network = new WiFiNetwork("Cafe", "00:11:22:33:44:55", "[ESS]", -50, 2412);
        network.setNetworkRecord(new WifiNetworkRecord("Cafe", "", "", "GIS", "", "Open", "",
                IdentitySearchMode.DIRECTORY, 1, "1"));
        // A RECEIVED_IP progress event from a user connection must add a second message.
        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(ConnectionState.RECEIVED_IP, network,
                ConnectionOrigin.USER_CONN, 0, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());
        // The expected type is compared through toInt, since the list holds the int ids returned
        // by getApiId.
        assertEquals(RtnRequestType.API_CONNECT_ATTEMPT.toInt(), sent.get(1).intValue());

        // with RTN off nothing is sent
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setRTNEnableState(0);
        // The same request as at the start, now with RTN at 0, must leave the count at 2.
        request(14, RtnErrorCode.Authenticating, "user@example.net", "secret");
        assertEquals(2, sent.size());
    }
}
