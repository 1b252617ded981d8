/*
 * Handles a tap in the offline city list. The tapped position indexes activity.mCityNames, so that
 * array must hold the same rows the list shows, and the chosen city then starts a new search.
 */
package za.velretro.com.Ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Searches hotspots in the clicked city.
 */
final class CityItemClickListener implements AdapterView.OnItemClickListener {

    final HotspotListActivity activity;

    CityItemClickListener(final HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        activity.mCity = activity.mCityNames[position];
        activity.searchHotspots(null);
    }

}
