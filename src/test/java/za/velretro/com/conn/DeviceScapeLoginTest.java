package za.velretro.com.conn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AmIOnHandler;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.events.OMConnectionEvent;
import za.velretro.com.state.ConnectionState;

/** Job 5: behind a captive portal, the connection engine logs in to the profile's DS network with the Devicescape authenticator. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScapeLoginTest extends ConnectionTestSupport {

    @Test
    public void aConnectionToADsNetworkLogsInThroughDevicescape() throws Exception {
        // The stub's internet check now lands on this portal, so the engine has to log in before
        // it can report success.
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/login");
        // The user's account, as the account screen saves it.
        SettingsManager.getInstance(context).setCredentials("", "alice", "velretro.com", true);
        // The account is saved before connect(), so it is already in place when the portal is
        // found.
        SettingsManager.getInstance(context).setPassword("secret");
        connect("Velretro Partner", "00:11:22:33:44:06");

        // 18050 is the engine's code for a Devicescape login (its codes 50 to 53).
        await(() -> reported(ConnectionState.LOGIN_SUCCESS));
        // Only the first LOGIN_SUCCESS event is checked; a later one with another code would not
        // fail the test.
        assertEquals(18050, events.stream().filter(e -> e instanceof OMConnectionEvent).map(e -> (OMConnectionEvent) e)
                .filter(e -> e.getStatus() == ConnectionState.LOGIN_SUCCESS).findFirst().get().getStatusCode());
    }
}
