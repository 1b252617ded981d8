/*
 * Feeds CONNECTING and then CONNECTED progress events to the ConnectionProgress singleton and
 * records every meter value it publishes on the event bus. The values must reach 100 and never
 * fall, and the closed event must replace the singleton while leaving 100 as the last value seen.
 */
package za.velretro.com.Ui.Pbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

/** Job 3: connection states become a rising meter that ends at 100, and closing drops the meter. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionProgressTest {
    /**
     * Filled by the bus subscriber in the order events arrive, and read only after the main looper
     * has run.
     */
    private final List<Integer> values = new ArrayList<Integer>();

    private void progress(ConnectionState state) {
        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(state,
                new WiFiNetwork("Cafe", "00:11:22:33:44:55", "[ESS]", -50, 2412), ConnectionOrigin.USER_CONN, 0, null, null));
        // Idling after each state lets it be handled before the next one is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meterRisesWhileConnectingAndEndsAtHundred() throws Exception {
        ConnectionProgress meter = ConnectionProgress.getInstance();
        meter.init(RuntimeEnvironment.getApplication());
        EventCenter.getInstance().subscribe(OMProgressMeterEvent.class, new EventReceiver() {
            @Override
            public void onEvent(OMEvent event) {
                values.add(((OMProgressMeterEvent) event).getProgreseValue());
            }
        });
        progress(ConnectionState.CONNECTING);
        progress(ConnectionState.CONNECTED);
        // Polls up to 1000 times with 10 ms sleeps for a value of 100, idling the main looper so
        // anything the meter posted to it runs.
        for (int i = 0; i < 1000 && !values.contains(100); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(values.toString(), values.contains(100));
        // Each value must be at least the one before it: 10, 40, 40, 100 passes, while 40, 30
        // fails.
        for (int i = 1; i < values.size(); i++) {
            assertTrue(values.toString(), values.get(i) >= values.get(i - 1));
        }

        EventCenter.getInstance().broadcast(new OMConProgressClosedEvent(true));
        shadowOf(Looper.getMainLooper()).idle();
        // After the closed event, getInstance returns a different object, which shows that the old
        // meter was dropped.
        assertNotSame(meter, ConnectionProgress.getInstance());
        // The close publishes no value below 100, so the last recorded value is still 100.
        assertEquals(100, (int) values.get(values.size() - 1));
    }
}
