/*
 * Sends the OS screen-off and Wi-Fi state broadcasts through the Robolectric context, then polls
 * the recorded events until the app's screen and Wi-Fi state events for them appear.
 */
package za.velretro.com.conn;

import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the screen and Wi-Fi state broadcasts become the app's events. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBroadcastsTest extends ConnectionTestSupport {

    @Test
    public void screenAndWifiStateBroadcastsBecomeTheAppsEvents() throws Exception {
        // Both event types are recorded before either broadcast goes out, so the events raised by
        // the broadcasts can be caught.
        record(za.velretro.com.events.OMScreenEvent.class);
        record(za.velretro.com.events.wifi.OMWiFiStateChangeEvent.class);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));

        // The screen event must also say the screen is off, so a screen-on event alone does not
        // pass; the Wi-Fi check accepts any state change event.
        await(() -> events.stream().anyMatch(e -> e instanceof za.velretro.com.events.OMScreenEvent
                && !((za.velretro.com.events.OMScreenEvent) e).isScreenOn()));
        await(() -> events.stream().anyMatch(e -> e instanceof za.velretro.com.events.wifi.OMWiFiStateChangeEvent));
    }
}
