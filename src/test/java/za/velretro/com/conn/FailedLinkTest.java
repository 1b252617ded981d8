package za.velretro.com.conn;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

/** Job 5: a link that the OS never brings up fails, and the engine goes back to disconnected. */
@RunWith(RobolectricTestRunner.class)
public class FailedLinkTest extends ConnectionTestSupport {

    @Test
    public void linkThatNeverComesUpEndsInTheFailedState() throws Exception {
        // Recorded before the connection starts, so the DisconnectedEvent sent at the end is
        // caught.
        recordDispatched(za.velretro.com.dispatch.DisconnectedEvent.class);
        WiFiNetwork cafe = scanned("Corner Cafe", "00:11:22:33:44:05", "[ESS]");
        ConnectionManager manager = ConnectionManager.getInstance(context);

        manager.initiateConnection(ConnectionOrigin.USER_CONN, cafe);
        // Runs the posted connect work so the OS is asked to enable the network.
        ShadowLooper.idleMainLooper();
        await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        // The link timeout is armed before the link is reported connecting; only then is the clock moved on.
        await(() -> reported(ConnectionState.LINK_CONNECTING));
        // Moves only the main looper's clock on 31 s; no real time passes, and the link is never
        // reported up.
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);

        // Either failure state is accepted here.
        await(() -> reported(ConnectionState.ASSOCIATION_FAILED) || reported(ConnectionState.CONNECTION_FAILED));
        await(() -> reported(ConnectionState.DISCONNECTED));
        await(() -> !manager.isWifiConnectedOrConnecting());
        // The failure must also be dispatched, not only reported.
        await(() -> !dispatched.isEmpty());
    }
}
