/*
 * Drives the mobile data link up, down and up again, checking the manager's mobile state after
 * each step. Each step swaps the shadow connectivity manager's active network and sends the
 * connectivity broadcast.
 */
package za.velretro.com.conn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import za.velretro.com.events.OMConnectionEvent;
import za.velretro.com.state.ConnectionState;

/** Job 5: the mobile data link is tracked as it comes and goes. */
@RunWith(RobolectricTestRunner.class)
public class MobileLinkTest extends ConnectionTestSupport {

    @Test
    public void mobileDataLinkIsTrackedAsItComesAndGoes() throws Exception {
        record(OMConnectionEvent.class);
        ConnectionManager manager = ConnectionManager.getInstance(context);
        mobileData(true);
        await(manager::isMdsConnected);

        mobileData(false);
        // Going down must both clear the mobile flag and produce a DISCONNECTED report among the
        // recorded connection events.
        await(() -> !manager.isMdsConnected() && reported(ConnectionState.DISCONNECTED));

        // A second rise checks that the tracking recovers after a drop, not only on the first
        // link.
        mobileData(true);
        await(manager::isMdsConnected);
    }

    /** The OS connectivity broadcast, with the mobile link up or (no active network) down. */
    private void mobileData(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all; up means a connected, available
        // mobile network of subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the broadcast's receivers handle it before the caller starts
        // waiting.
        ShadowLooper.idleMainLooper();
    }
}
