/*
 * Event-bus receiver that turns each Wi-Fi RSSI event into a signal quality using the dashboard's
 * rssiToSignalQuality. It stores the result on the activity and shows it in the connection status
 * view. A null event is skipped.
 */
package za.velretro.com.Ui;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiRssiEvent;

final class WifiRssiEventListener extends EventReceiver {
    final MainDashboardActivity activity;

    WifiRssiEventListener(MainDashboardActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMWiFiRssiEvent) event);
    }

    public final void onEvent(OMWiFiRssiEvent event) {
        if (event != null) {
            var rssi = event.getRssi();
            activity.signalQuality = MainDashboardActivity.rssiToSignalQuality(rssi);
            activity.connectionStatusView.showSignalQuality(activity.signalQuality);
        }
    }
}
