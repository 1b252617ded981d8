/*
 * Sets up the networks activity and records proceed-connect events. It then starts two user
 * connections through the connection manager and checks which one proceeds at once and which waits
 * behind an alert until the positive button is pressed. Partner Office runs first, while no dialog
 * has been shown yet, so the null check on the latest alert tells whether that network was asked
 * about.
 */
package za.velretro.com.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import za.velretro.com.Ui.NetworksActivity;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.ConnectionTestSupport;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMProceedConnectEvent;
import za.velretro.com.state.ConnectionOrigin;

/**
 * Job 6: the profile's roaming policy alerts before a connection to its partner's network (Partner
 * Airport) goes ahead, and lets the partner network that it excludes (Partner Office) connect at once.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingPolicyTest extends ConnectionTestSupport {

    /**
     * Scans the events recorded since record(OMProceedConnectEvent.class) for a proceed event on
     * this SSID. Matching uses the SSID alone, so the BSSID plays no part.
     */
    private boolean proceeded(String ssid) {
        for (OMEvent event : events) {
            if (event instanceof OMProceedConnectEvent && ((OMProceedConnectEvent) event).getWifiNetwork().ssid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void thePartnersNetworkAsksFirstAndItsExcludedNetworkConnectsAtOnce() throws Exception {
        Robolectric.buildActivity(NetworksActivity.class).setup();
        record(OMProceedConnectEvent.class);
        ConnectionManager manager = ConnectionManager.getInstance(context);

        manager.initiateConnection(ConnectionOrigin.USER_CONN, scanned("Partner Office", "00:11:22:33:44:09", "[ESS]"));
        await(() -> proceeded("Partner Office"));
        // No alert has been shown at all, so the excluded partner network went ahead without
        // asking.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        manager.initiateConnection(ConnectionOrigin.USER_CONN, scanned("Partner Airport", "00:11:22:33:44:0A", "[ESS]"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Partner network", shadowOf(alert).getTitle().toString());
        // The Airport connection is held while the alert is open. Only the positive button press
        // lets it proceed.
        assertFalse(proceeded("Partner Airport"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> proceeded("Partner Airport"));
    }
}
