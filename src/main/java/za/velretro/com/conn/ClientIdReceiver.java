/*
 * Broadcast receiver that asks the connection manager to register the client when an intent
 * carries the client-ID-received action. Intents with no action are logged and dropped, and other
 * actions are only logged.
 */
package za.velretro.com.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.Util.AppLogger;

final class ClientIdReceiver extends BroadcastReceiver {
    final ConnectionManager manager;

    ClientIdReceiver(ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            AppLogger.info("OM.ConnectionManagerSM", "no action specified in the intent");
        } else {
            AppLogger.info("OM.ConnectionManagerSM", "Received intent " + action);
            // Exact string match; action is already known to be non-null here.
            if (action.equals("za.velretro.com.ClientIDReceived")) {
                this.manager.registerDevicescapeClient();
            }
        }
    }
}
