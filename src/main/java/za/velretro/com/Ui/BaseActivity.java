package za.velretro.com.Ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import za.velretro.com.R;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Util.App;
import za.velretro.com.bus2.ProvisionCallback;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMProvisionEvent;

/**
 * Base of the app's screens: receives provisioning events while it exists, holds the action bar
 * that subclasses look up, and tells App when a screen comes to or leaves the foreground.
 */
public class BaseActivity extends FragmentActivity implements ProvisionCallback {
    protected ActionBarView actionBar;
    private final ProvisionReceiver provisionReceiver = new ProvisionReceiver();
    private final DialogRequestReceiver dialogRequestReceiver = new DialogRequestReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so provisioning events reach a
        // screen even while it is in the background.
        provisionReceiver.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android pauses the old screen before resuming the next, so moving between two screens
        // sets this false and then true.
        App.setActivityVisibility(true);
        // Dialog notifications show over the screen in front, also one posted while none was.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialogRequestReceiver,
                new IntentFilter("za.velretro.com.Action.RequestShowDialog"));
        // The receiver must accept a null intent for this direct call.
        dialogRequestReceiver.onReceive(this, null);
    }

    @Override
    protected void onPause() {
        App.setActivityVisibility(false);
        // Unregistered on pause, so only the screen in front shows dialogs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialogRequestReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        provisionReceiver.unregister();
        super.onDestroy();
    }

    /**
     * Subclasses handle the provisioning events they care about and then call this.
     */
    @Override
    public void onProvisionCallback(OMProvisionEvent provisionEvent) {
    }

    /**
     * "Connecting to" the network's SSID, for the status line while a connection is made.
     */
    protected String getConnectingStatusString(WiFiNetwork network) {
        // nl_connecting_to must hold exactly one %s, which receives the SSID.
        return String.format(getString(R.string.nl_connecting_to), network.getSSID());
    }
}
