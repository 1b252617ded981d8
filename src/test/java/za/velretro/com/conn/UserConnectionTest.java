package za.velretro.com.conn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.velretro.com.state.ConnectionState;

/** Job 5: the user connects to an open network; the internet check passes and the engine reports it online. */
@RunWith(RobolectricTestRunner.class)
public class UserConnectionTest extends ConnectionTestSupport {

    @Test
    public void userConnectionComesOnlineWhenTheInternetCheckPasses() throws Exception {
        // Recorded before connecting, so the ConnectedEvent dispatched when the network comes
        // online is caught.
        recordDispatched(za.velretro.com.dispatch.ConnectedEvent.class);
        ConnectionManager manager = connect("Corner Cafe", "00:11:22:33:44:05");

        await(() -> reported(ConnectionState.CONNECTED));
        assertTrue(manager.isWifiConnected());
        await(() -> !dispatched.isEmpty());
    }
}
