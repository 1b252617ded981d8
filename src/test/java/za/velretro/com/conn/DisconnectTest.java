/*
 * Brings an open network to CONNECTED, then disconnects it. It checks that the engine reports
 * DISCONNECTED, that the manager sees Wi-Fi down, and that the profile's disconnect toast is
 * shown.
 */
package za.velretro.com.conn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import za.velretro.com.state.ConnectionState;

/** Job 5: the user disconnects an online network; the profile's OnDisconnected action runs. */
@RunWith(RobolectricTestRunner.class)
public class DisconnectTest extends ConnectionTestSupport {

    @Test
    public void disconnectTakesTheOnlineNetworkDown() throws Exception {
        ConnectionManager manager = connect("Corner Cafe", "00:11:22:33:44:05");
        await(() -> reported(ConnectionState.CONNECTED));
        // Cleared so that the DISCONNECTED check below can only match a report made after the
        // disconnect.
        events.clear();

        disconnect(manager, "00:11:22:33:44:05");

        await(() -> reported(ConnectionState.DISCONNECTED));
        assertTrue(manager.isWifiDisconnected());
        // The bundled profile's OnDisconnected action.
        await(() -> ShadowToast.showedToast("Disconnected from Wi-Fi."));
    }
}
