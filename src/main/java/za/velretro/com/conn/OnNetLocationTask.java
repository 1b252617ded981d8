/*
 * A named SafeThread that, once started, passes the on-net flag captured at construction to
 * ConnectionManager.updateOnNetStats for its manager.
 */
package za.velretro.com.conn;

import za.velretro.com.Util.SafeThread;

final class OnNetLocationTask extends SafeThread {
    final ConnectionManager manager;
    boolean onNet;

    public OnNetLocationTask(ConnectionManager connectionManager, boolean nearNetwork) {
        super("OM.OnNetLocation");
        this.manager = connectionManager;
        this.onNet = nearNetwork;
    }

    @Override
    public final void run() {
        ConnectionManager.updateOnNetStats(manager, onNet);
    }


}
