/*
 * One Robolectric test of NetworksActivity. It enables Wi-Fi through ConnectionManager, builds the
 * activity with EnableWifi set, then broadcasts a scan event with two networks and polls the list
 * adapter until both appear. Rows are found by SSID rather than by fixed position, and
 * signalColour compares the signal icons by one pixel of their bitmaps. The key dialog is created
 * by hand before each long-click menu choice because the shadow does not create it.
 */
package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import za.velretro.com.R;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.wifi.OMWiFiScanResultEvent;
import za.velretro.com.netassess.NetworkService;

@RunWith(RobolectricTestRunner.class)
public class NetworksActivityTest {
    /** The dashboard's status card opens the list; scanned networks are listed, a secured one with
     *  another signal icon than an open one of the same strength, a tap asks before connecting,
     *  the secured one's menu asks for its key in a masked text field, empty again when asked after
     *  the screen was paused, and the slider turns Wi-Fi off. */
    @Test
    public void listsScannedNetworksAsksBeforeConnectingAndSwitchesWifiOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectionManager connectionManager = ConnectionManager.getInstance(app);
        // Wi-Fi is turned on before the screen is built, so the slider's later click has an
        // enabled state to switch off.
        connectionManager.enableWiFi(true);
        ActivityController<NetworksActivity> screen = Robolectric.buildActivity(NetworksActivity.class,
                new Intent(app, NetworksActivity.class).putExtra("EnableWifi", true)).setup();
        NetworksActivity activity = screen.get();

        // Set up before the scan event is broadcast; the list is then read only through the
        // activity's adapter.
        NetworkService.getInstance().initialize(app);
        // Both networks share level -50 and 2412 MHz and differ only in capabilities, so a
        // different icon can come only from the security.
        EventCenter.getInstance().broadcast(new OMWiFiScanResultEvent(Arrays.asList(
                ShadowScanResult.newInstance("CoffeeShop", "00:11:22:33:44:55", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -50, 2412))));
        ListView list = (ListView) activity.findViewById(R.id.ssidlist);
        // Up to 100 rounds of 50 ms, sleeping before each idle so background work can post to the
        // main looper.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's order is not assumed: if item 0 is HomeNet, open is 1 and the secured row
        // is 1 - open = 0.
        int open = ((WiFiNetwork) list.getAdapter().getItem(0)).getSSID().equals("CoffeeShop") ? 0 : 1;
        View row = list.getAdapter().getView(open, null, list);
        assertEquals("CoffeeShop", ((TextView) row.findViewById(R.id.network_name)).getText().toString());
        // Same strength, so differing pixel colours show the secured icon is another image.
        assertNotEquals(signalColour(row), signalColour(list.getAdapter().getView(1 - open, null, list)));

        // Position and id are both passed as the open row's index.
        list.performItemClick(row, open, open);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        // The prompt's title is the format string with the SSID filled in.
        assertEquals(String.format(activity.getString(R.string.nl_confirm_connect_to), "CoffeeShop"),
                shadowOf(prompt).getTitle().toString());

        // Activity.showDialog creates a new dialog before onPrepareDialog; Robolectric's shadow skips that step
        activity.onCreateDialog(5).create();
        // Assumes the list's child views follow adapter positions, as both rows are on screen from
        // the top.
        list.getChildAt(1 - open).performLongClick();
        // The first menu item opens the key dialog, whose text field is then looked up on the
        // latest dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        EditText key = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.WiFiKeyID);
        assertEquals(PasswordTransformationMethod.getInstance(), key.getTransformationMethod());
        // Only the class bits are compared, so flags such as password variations may also be set.
        assertEquals(InputType.TYPE_CLASS_TEXT, key.getInputType() & InputType.TYPE_MASK_CLASS);
        key.setText("secret1");
        // Pausing and resuming must clear the typed key, which the second opening of the dialog
        // checks.
        screen.pause().resume();
        activity.onCreateDialog(5).create();
        list.getChildAt(1 - open).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        key = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.WiFiKeyID);
        assertEquals("", key.getText().toString());

        // The slider's click is expected to change the state straight away, with no looper idle
        // between.
        activity.findViewById(R.id.wifi_slider).performClick();
        assertEquals(WifiManager.WIFI_STATE_DISABLED, connectionManager.getWifiState());
    }

    /**
     * Reads the pixel at (16, 16) of the bitmap behind a row's signal icon; two nested getCurrent
     * calls reach the drawable chosen for the current state and level, and a non-bitmap drawable
     * would throw ClassCastException.
     */
    private static int signalColour(View row) {
        Drawable signal = ((ImageView) row.findViewById(R.id.wifi_connected_signal)).getDrawable();
        return ((BitmapDrawable) signal.getCurrent().getCurrent()).getBitmap().getPixel(16, 16);
    }
}
