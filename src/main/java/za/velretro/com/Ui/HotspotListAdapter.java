/*
 * Feeds the hotspot list view. Rows come from the activity's current search result when it holds a
 * list, otherwise from HotspotState.hotspotList, and getCount caps them at 100. getView inflates
 * hotspot_row only for new rows, caches its child views in a HotspotRowHolder tag, and fills them
 * from the record at that position. Offline, rows show wrapped text, a second address line and
 * selectable text; online, they are single-line marquee rows, and only then are they clickable.
 * update makes the view re-read everything.
 */
package za.velretro.com.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import za.velretro.com.R;
import za.velretro.com.Hotspot.HotspotRecord;
import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.SettingsManager;

final class HotspotListAdapter extends BaseAdapter {

    final HotspotListActivity activity;
    private LayoutInflater inflater;

    public HotspotListAdapter(final HotspotListActivity activity, final Context context) {
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        if ((activity.mHotspotSearch != null) && (activity.mHotspotSearch.getHotspotList() != null)) {
            // Example: 250 results give 100 rows and 40 results give 40, so positions past 99
            // never reach getView or the click listener.
            return activity.mHotspotSearch.getHotspotList().size() <= 100 ? activity.mHotspotSearch.getHotspotList().size() : 100;
        }
        else if (HotspotState.hotspotList != null) {
            return HotspotState.hotspotList.size() <= 100 ? HotspotState.hotspotList.size() : 100;
        }
        else {
            return 0;
        }
    }

    @Override
    public final Object getItem(final int position) {
        // An empty search list falls through to HotspotState.hotspotList here. The item returned
        // is the record's mPopID, not the record itself.
        if ((activity.mHotspotSearch != null) && (activity.mHotspotSearch.getHotspotList() != null) && (activity.mHotspotSearch.getHotspotList().size() != 0)) {
            return activity.mHotspotSearch.getHotspotList().get(position).getmPopID();
        }
        else if (HotspotState.hotspotList != null) {
            return HotspotState.hotspotList.get(position).getmPopID();
        }
        else {
            return null;
        }
    }

    @Override
    public final long getItemId(final int position) {
        // Every row reports id 0, so the click listener works from the position, not the id.
        return 0;
    }

    @Override
    @SuppressLint("NewApi")
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = null;
        HotspotRowHolder holder = null;
        row = convertView;
        // Only a new row is inflated and wired up. A recycled convertView already carries its
        // holder as a tag, which skips the findViewById lookups.
        if (row == null) {
            row = inflater.inflate(R.layout.hotspot_row, null);
            holder = new HotspotRowHolder(this);
            holder.icon = (ImageView) row.findViewById(R.id.siteIcon);
            holder.ssid = (TextView) row.findViewById(R.id.ssid);
            holder.distance = (TextView) row.findViewById(R.id.distance);
            holder.siteName = (TextView) row.findViewById(R.id.siteName);
            holder.address = (TextView) row.findViewById(R.id.address);
            holder.addressTwo = (TextView) row.findViewById(R.id.address_two);
            row.setTag(holder);

        }
        else {
            holder = (HotspotRowHolder) row.getTag();
        }
        HotspotRecord item = null;
        if ((activity.mHotspotSearch != null) && (activity.mHotspotSearch.getHotspotList() != null) && (activity.mHotspotSearch.getHotspotList().size() != 0)) {
            item = activity.mHotspotSearch.getHotspotList().get(position);
        }
        else if ((HotspotState.hotspotList != null) && (HotspotState.hotspotList.size() > position)) {
            item = HotspotState.hotspotList.get(position);
        }

        if (item != null) {
            String ssid = String.format(activity.getResources().getString(R.string.network_ssid), item.getmSsid());
            holder.ssid.setText(ssid);
            boolean mUnit = SettingsManager.getInstance(activity.mAppContext).isHotspotDistanceKMUnit();
            // A distance of -1 blanks the field. Any other value is formatted in km or miles,
            // depending on the setting read from SettingsManager.
            if (item.getmDistance() != -1d) {
                holder.distance.setText(HotspotUtils.getDistanceString(item.getmDistance(), mUnit));
            }
            else {
                holder.distance.setText("");
            }
            holder.siteName.setText(item.getmSiteName());
            holder.address.setText(item.getmSiteAddress());

            // enable/disable displaying second line of address
            if (!activity.isHotspotSearchOnline()) {
                // Every property is set in both branches, because a recycled row may have been
                // laid out in the other mode.
                holder.siteName.setEllipsize(null);
                holder.siteName.setMaxLines(2);
                holder.address.setEllipsize(null);
                holder.address.setMaxLines(3);
                String addressLineTwo = null;
                if (!StringUtils.isNullOrEmpty(item.getmState())) {
                    // Example: city Springs, state Gauteng and country South Africa give "Springs,
                    // Gauteng, South Africa"; with an empty state the result is "Springs, South
                    // Africa".
                    addressLineTwo = item.getmCity() + ", " + item.getmState() + ", " + item.getmCountry();
                }
                else {
                    addressLineTwo = item.getmCity() + ", " + item.getmCountry();
                }
                holder.addressTwo.setVisibility(View.VISIBLE);
                holder.addressTwo.setText(addressLineTwo);
                // setTextIsSelectable exists only from API level 11, hence this version check and
                // the NewApi suppression on getView.
                if (Build.VERSION.SDK_INT >= 11) {
                    holder.ssid.setTextIsSelectable(true);
                    holder.distance.setTextIsSelectable(true);
                    holder.siteName.setTextIsSelectable(true);
                    holder.address.setTextIsSelectable(true);
                    holder.addressTwo.setTextIsSelectable(true);
                }
            }
            else {
                holder.siteName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.siteName.setMaxLines(1);
                holder.address.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.address.setMaxLines(1);
                holder.addressTwo.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= 11) {
                    holder.ssid.setTextIsSelectable(false);
                    holder.distance.setTextIsSelectable(false);
                    holder.siteName.setTextIsSelectable(false);
                    holder.address.setTextIsSelectable(false);
                    holder.addressTwo.setTextIsSelectable(false);
                }
            }
            holder.icon.setBackgroundResource(item.getmImageResource());
        }
        return row;
    }

    @Override
    public final boolean isEnabled(final int position) {
        // Rows accept taps only while the search is online, so the item click listener is never
        // called for offline rows.
        return activity.isHotspotSearchOnline();
    }

    public final void update() {
        // Makes the list view recount and rebind its rows from whichever list the getters now
        // find.
        notifyDataSetChanged();
    }

}
