package za.velretro.com.conn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AmIOnHandler;
import za.velretro.com.state.ConnectionState;

/** Job 6: an FHIS network comes online once the app posts its terms form. */
@RunWith(RobolectricTestRunner.class)
public class FhisLoginTest extends ConnectionTestSupport {

    @Test
    public void fhisNetworkComesOnlineOnceItsTermsFormIsPosted() throws Exception {
        // Unlike the fhis-email portal, this one is satisfied by the terms form alone, so the
        // engine reaches CONNECTED.
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/fhis/start");
        connect("Velretro Cafe", "00:11:22:33:44:06");

        await(() -> reported(ConnectionState.CONNECTED));
    }
}
