/*
 * Receives available-network events and acts on completed scans only. For those, it hands the full
 * network list to a ScanListUpdater running on a new SafeThread, so ranking and connection
 * decisions run off the calling thread. The byte constructor argument is ignored.
 */
package za.velretro.com.conn;

import java.util.ArrayList;

import za.velretro.com.Util.SafeThread;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.WifiEventType;

final class AvailableNetworksEventHandler extends EventReceiver<OMAvailableNetworksEvent> {
    final AutoConnectManager autoConnect;
    private AvailableNetworksEventHandler(AutoConnectManager autoConnect) {super(); this.autoConnect = autoConnect;}

    AvailableNetworksEventHandler(AutoConnectManager autoConnect, byte dummy) {
        this(autoConnect);
    }
    @Override
    public final void onEvent(OMAvailableNetworksEvent event) {
        if(event.getUpdateType() == WifiEventType.ScanCompleted) {
            ArrayList networks = event.getNetworkList().getAllNetworks();
            Runnable scanListUpdateTask = new ScanListUpdater(this, networks);
            // Each completed scan starts its own thread; concurrent runs take turns on the
            // AutoConnectManager lock.
            new SafeThread(scanListUpdateTask, "OM.AutoConnectMgr.updateScanList").start();
        }
    }
}
