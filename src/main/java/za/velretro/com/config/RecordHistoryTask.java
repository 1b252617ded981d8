/*
 * Writes one connection result to the connection database as a ConnectionHistoryRecord, then
 * broadcasts it as an OMRecentConnectionHistoryEvent. It runs on the thread that
 * ConnectionResultListener starts and uses the Context held by ConnectionHistoryRecorder. The
 * connected access point is stored with flag 1. Each other non-null BSSID that NetworkService
 * lists for the same SSID is stored with flag 0, reusing the same record object.
 */
package za.velretro.com.config;

import java.util.Date;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.blacklist.ConnectionDatabase;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMConnectionResultEvent;
import za.velretro.com.events.OMRecentConnectionHistoryEvent;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.state.ConnectionOrigin;

final class RecordHistoryTask implements Runnable {
    final ConnectionHistoryRecorder recorder;
    final OMConnectionResultEvent event;
    /**
     * 1 for a connected result and 0 for a failed one, as passed by ConnectionResultListener.
     */
    final int resultCode;

    RecordHistoryTask(ConnectionHistoryRecorder connectionHistoryRecorder, OMConnectionResultEvent omConnectionResultEvent, int resultCode) {
        this.recorder = connectionHistoryRecorder;
        this.event = omConnectionResultEvent;
        this.resultCode = resultCode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Assumes a Wi-Fi network; any other type throws ClassCastException, which the outer
            // catch logs before the task ends.
            WiFiNetwork wiFiNetwork = (WiFiNetwork) this.event.getNetwork();
            String ssid = wiFiNetwork.getSSID();
            if (StringUtils.isNullOrEmpty(ssid)) {
                AppLogger.info("EventReciverClientHistory", "SSID is null or empty, not writing ClientHistory");
                return;
            }
            ConnectionOrigin connectionMode = this.event.getConnectionMode();
            int statusCode = this.event.getStatusCode();
            Object extras = this.event.getExtras();
            // extras counts only as a String holding a whole number. For example, "404" gives 404,
            // while "abc" logs an error and leaves rtnStatus at 0.
            String extrasText = "";
            int rtnStatus = 0;
            if (extras != null && (extras instanceof String)) {
                extrasText = (String) extras;
            }
            if (!StringUtils.isNullOrEmpty(extrasText)) {
                try {
                    rtnStatus = Integer.parseInt(extrasText);
                } catch (NumberFormatException e) {
                    AppLogger.error("EventReciverClientHistory", "rtnStatus: ", e.getMessage());
                }
            }
            // requiresAuthentication is stored as 1 or 0.
            int requiresAuth = wiFiNetwork.requiresAuthentication() ? 1 : 0;
            ConnectionDatabase connectionDatabase = ConnectionDatabase.getInstance(this.recorder.context);
            ConnectionHistoryRecord connectionHistoryRecord = new ConnectionHistoryRecord();
            connectionHistoryRecord.setSsid(ssid);
            connectionHistoryRecord.setBssid(wiFiNetwork.bssid);
            // A null bssid is compared as empty text below, so every non-null associated BSSID
            // counts as a sibling, while the record keeps the raw value.
            String bssid = wiFiNetwork.bssid;
            if (bssid == null) {
                bssid = "";
            }
            connectionHistoryRecord.setConnectionStatus(this.resultCode);
            connectionHistoryRecord.setConnectionStatusCode(statusCode);
            try {
                connectionHistoryRecord.setConnect_mode(connectionMode.ordinal());
            } catch (EnumConstantNotPresentException e) {
                AppLogger.error("EventReciverClientHistory", e.getMessage());
            }
            connectionHistoryRecord.setDirId(wiFiNetwork.getDirID());
            connectionHistoryRecord.setRtnStatus(rtnStatus);
            connectionHistoryRecord.setRequreAuth(requiresAuth);
            connectionHistoryRecord.setExclusive(wiFiNetwork.isExclusive());
            connectionHistoryRecord.setTimeStamp(StringUtils.getDateTimeString(new Date(), this.recorder.context));
            // Flag 1 marks the row for the BSSID actually connected; the sibling rows below use 0.
            connectionDatabase.recordRecentConnection(connectionHistoryRecord, 1);
            if (ssid != null) {
                // Record the other access points of the same network as well
                List<String> associatedBSSIDs = NetworkService.getInstance().getAssociatedBSSIDs(ssid);
                // A null list from NetworkService leaves only the connected row written.
                if (associatedBSSIDs != null) {
                    for (String associatedBssid : associatedBSSIDs) {
                        if (associatedBssid != null && !associatedBssid.equals(bssid)) {
                            // The same record object is reused and mutated for each sibling;
                            // the connected BSSID is restored before the broadcast.
                            connectionHistoryRecord.setBssid(associatedBssid);
                            connectionDatabase.recordRecentConnection(connectionHistoryRecord, 0);
                        }
                    }
                }
            }
            connectionHistoryRecord.setBssid(wiFiNetwork.bssid);
            // One event is sent per result, however many sibling rows were written.
            EventCenter.getInstance().broadcast(new OMRecentConnectionHistoryEvent(connectionHistoryRecord));
        } catch (NumberFormatException e) {
            AppLogger.error("EventReciverClientHistory", e.getMessage());
        } catch (Exception e) {
            AppLogger.error("EventReciverClientHistory", e.getMessage());
        }
    }
}
