package za.velretro.com.conn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AmIOnHandler;
import za.velretro.com.state.ConnectionState;

/** Job 5: a network whose internet check lands on a portal the app cannot log in to ends in the walled garden. */
@RunWith(RobolectricTestRunner.class)
public class WalledGardenTest extends ConnectionTestSupport {

    @Test
    public void userConnectionBehindACaptivePortalEndsInTheWalledGarden() throws Exception {
        // The internet check lands on this portal, and for this network the app has no login, so
        // it must stop at CONNECTED_WALLED.
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/login");
        connect("Corner Cafe", "00:11:22:33:44:05");

        await(() -> reported(ConnectionState.CONNECTED_WALLED));
        // Being walled must never also be reported as online.
        assertTrue(!reported(ConnectionState.CONNECTED));
    }
}
