package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import za.velretro.com.R;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.events.wifi.OMWiFiScanResultEvent;
import za.velretro.com.netassess.NetworkService;

@RunWith(RobolectricTestRunner.class)
public class NetworksActivityTest {
    /** The dashboard's status card opens the list; a scanned network is listed, a tap asks before
     *  connecting, and the slider turns Wi-Fi off. */
    @Test
    public void listsScannedNetworksAsksBeforeConnectingAndSwitchesWifiOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectionManager connectionManager = ConnectionManager.getInstance(app);
        connectionManager.enableWiFi(true);
        NetworksActivity activity = Robolectric.buildActivity(NetworksActivity.class,
                new Intent(app, NetworksActivity.class).putExtra("EnableWifi", true)).setup().get();

        NetworkService.getInstance().initialize(app);
        EventCenter.getInstance().broadcast(new OMWiFiScanResultEvent(Collections.singletonList(
                ShadowScanResult.newInstance("CoffeeShop", "00:11:22:33:44:55", "[ESS]", -50, 2412))));
        ListView list = (ListView) activity.findViewById(R.id.ssidlist);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("CoffeeShop", ((TextView) row.findViewById(R.id.network_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals(String.format(activity.getString(R.string.nl_confirm_connect_to), "CoffeeShop"),
                shadowOf(prompt).getTitle().toString());

        activity.findViewById(R.id.wifi_slider).performClick();
        assertEquals(WifiManager.WIFI_STATE_DISABLED, connectionManager.getWifiState());
    }
}
