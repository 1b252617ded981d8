/*
 * Builds the last tour page, which has no page counter to fill. It inflates the layout and reports
 * 100% on the tour analytics dimension. If no container is given, it returns null and reports
 * nothing.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import za.velretro.com.R;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.analytics.AnalyticsDimension;

public class TakeATourFragment5 extends TrackedFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        Analytics.sendCustomDimension(AnalyticsDimension.TAKE_A_TOUR.index(), "100%");
        return (LinearLayout) inflater.inflate(R.layout.take_a_tour_frag5_layout, container, false);
    }
}
