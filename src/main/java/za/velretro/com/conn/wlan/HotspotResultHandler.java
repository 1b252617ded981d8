/*
 * Receives messages posted by hotspot searches on the handler's thread and lowers blacklist rows
 * whose SSID the search did not return. For HOTSPOT_RESULT, msg.obj is cast to the
 * FalsePositiveRecord that HotspotSearchTask builds; it carries the row's key, date, location
 * slots and hotspot list, and the list is also copied into owner.hotspotList. HTTP_FAILED is only
 * logged together with its result code.
 */
package za.velretro.com.conn.wlan;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotRecord;
import za.velretro.com.Util.AppLogger;

final class HotspotResultHandler extends Handler {
    final FalsePositiveHandler owner;

 HotspotResultHandler(FalsePositiveHandler in) {
        owner = in;
    }

 @Override
    public final void handleMessage(Message msg) {
        if (msg.what == HotspotEvent.HOTSPOT_RESULT.ordinal()) {
            // The list comes with the message from the task that sent it, since several searches
            // may run at once.
            owner.hotspotList = ((FalsePositiveRecord) msg.obj).hotspotList;

            if (owner.hotspotList != null)
                AppLogger.d("OM.FalsePositiveHandler", "FalsePositiveHandler size of mHotspotList: " +
                        owner.hotspotList.size());

            FalsePositiveRecord m = (FalsePositiveRecord) msg.obj;
            AppLogger.d("OM.FalsePositiveHandler", "FalsePositiveHandler ssid = " + m.ssid);
            AppLogger.d("OM.FalsePositiveHandler", "FalsePositiveHandler mac = " + m.bssid);

            boolean isInList = false;

            if (owner.hotspotList != null && owner.hotspotList.size() > 0) {
                for (HotspotRecord hm : ((List<HotspotRecord>) owner.hotspotList)) {
                    // Only the SSID is compared, exactly and case-sensitively; a BSSID mismatch
                    // still counts as found.
                    if (hm.getmSsid().equals(m.ssid)) {
                        isInList = true;
                        break;
                    }
                }
            }
            AppLogger.d("OM.FalsePositiveHandler", "FalsePositiveHandler isInList = " + isInList);
            // An empty or null list also lands here, so a search that returns nothing marks the
            // row with notInListValue.
            if (!isInList) {
                String value = Integer.toString(FalsePositiveHandler.notInListValue);
                // The original record date is passed back, so the row's age still counts from its
                // first report.
                owner.database.updateRow(m.ssid, m.bssid, m.recordDate, value, m.latitude, m.longitude);
            }
        } else if (msg.what == HotspotEvent.HTTP_FAILED.ordinal()) {
            AppLogger.d("OM.FalsePositiveHandler", "Http failure with result code " + msg.arg1);
        }
    }
}
