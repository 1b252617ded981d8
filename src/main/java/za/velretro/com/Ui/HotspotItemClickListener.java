/*
 * Opens the detail screen for a tapped hotspot row. The record comes from the activity's current
 * search result when that holds a list, otherwise from the shared HotspotState.hotspotList. This
 * is the same preference HotspotListAdapter.getCount uses, so the position points at the record
 * the row shows. Each tap sends an analytics event labelled with the record's mPopID and SSID,
 * then starts HotspotDetailActivity with the record and the activity's coordinates.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;

/**
 * Opens the detail screen of the clicked hotspot.
 */
final class HotspotItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "OM.HotspotListActivity";

    final HotspotListActivity activity;

    HotspotItemClickListener(final HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Both branches build the same intent and differ only in the source list. The position is
        // not range-checked, because the adapter's row count never exceeds the size of this same
        // list.
        if ((activity.mHotspotSearch != null) && (activity.mHotspotSearch.getHotspotList() != null)) {
            AppLogger.d(TAG, "Click the item: " + activity.mHotspotSearch.getHotspotList().get(position).toString());
            String gAVenueDetailsLabel = activity.mHotspotSearch.getHotspotList().get(position).getmPopID() + "," + activity.mHotspotSearch.getHotspotList().get(position).getmSsid();
            AppLogger.d(TAG, "GAVenueDetailsLabel = " + gAVenueDetailsLabel);
            Analytics.sendEvent("hotspotfinder", "venue_details", gAVenueDetailsLabel, 1L);
            Intent intent = new Intent(activity.mAppContext, HotspotDetailActivity.class);
            // The record travels as a Parcelable extra, so a HotspotRecord that is not Parcelable
            // would make this cast throw ClassCastException.
            intent.putExtra("hotspot_record", (Parcelable) activity.mHotspotSearch.getHotspotList().get(position));
            intent.putExtra("latitude", activity.mLatitude);
            intent.putExtra("longitude", activity.mLongitude);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing detail activity in the task by
            // clearing the activities above it, rather than stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        else if (HotspotState.hotspotList != null) {
            AppLogger.d(TAG, "Click the item: " + HotspotState.hotspotList.get(position).toString());
            String gAVenueDetailsLabel = HotspotState.hotspotList.get(position).getmPopID() + "," + HotspotState.hotspotList.get(position).getmSsid();
            AppLogger.d(TAG, "GAVenueDetailsLabel = " + gAVenueDetailsLabel);
            Analytics.sendEvent("hotspotfinder", "venue_details", gAVenueDetailsLabel, 1L);
            Intent intent = new Intent(activity.mAppContext, HotspotDetailActivity.class);
            intent.putExtra("hotspot_record", (Parcelable) HotspotState.hotspotList.get(position));
            intent.putExtra("latitude", activity.mLatitude);
            intent.putExtra("longitude", activity.mLongitude);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        else {
            // Reached only when neither list exists; the tap is then just logged.
            AppLogger.e(TAG, "The list is null, it should not happen.");
        }
    }

}
