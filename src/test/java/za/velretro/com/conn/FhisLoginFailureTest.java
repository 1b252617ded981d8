package za.velretro.com.conn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AmIOnHandler;
import za.velretro.com.state.ConnectionState;

/** Job 6: an FHIS portal that the form does not satisfy fails the login with 22005. */
@RunWith(RobolectricTestRunner.class)
public class FhisLoginFailureTest extends ConnectionTestSupport {

    @Test
    public void fhisNetworkStillBehindThePortalAfterTheFormFailsWith22005() throws Exception {
        // This portal also wants an e-mail address, which the form login leaves empty.
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/fhis-email/start");
        connect("Velretro Cafe", "00:11:22:33:44:06");

        // The check is retried 3 s apart before the login gives up.
        for (int i = 0; i < 600 && !reported(ConnectionState.LOGIN_FAILED); i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // Gives the background threads time to run between clock steps.
            Thread.sleep(50);
        }
        assertTrue(reported(ConnectionState.LOGIN_FAILED));
        // The portal check never passed, so the network must not have been reported online.
        assertTrue(!reported(ConnectionState.CONNECTED));
        // The FHIS record kept for the collector holds the code.
        await(() -> fhisRecords().contains("<extAttr3>22005</extAttr3>"));
    }

    /**
     * Joins every "-sqm_fhis.xml" file in the app's SQM directory; gives "" when there is none
     * yet. A read failure is rethrown unchecked so this can run inside the await lambda.
     */
    private String fhisRecords() {
        StringBuilder text = new StringBuilder();
        for (java.io.File file : context.getDir("SQM", 0).listFiles((dir, name) -> name.endsWith("-sqm_fhis.xml"))) {
            try {
                text.append(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return text.toString();
    }
}
