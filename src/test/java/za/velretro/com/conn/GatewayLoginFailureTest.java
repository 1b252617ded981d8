package za.velretro.com.conn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AmIOnHandler;
import za.velretro.com.state.ConnectionState;

/** Job 6: a gateway login with a wrong password fails, and the profile's OnConnectionFailure action runs. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLoginFailureTest extends ConnectionTestSupport {

    @Test
    public void wrongPasswordAtTheGatewayRunsTheConnectionFailureAction() throws Exception {
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/gis/start");
        // A password the gateway rejects, so the login ends in LOGIN_FAILED instead of passing.
        saveAccount("not-the-password");
        connect("Velretro Hotspot", "00:11:22:33:44:02");

        await(() -> reported(ConnectionState.LOGIN_FAILED));
        // The bundled profile's OnConnectionFailure action.
        await(() -> ShadowToast.showedToast("Could not connect to this network."));
    }
}
