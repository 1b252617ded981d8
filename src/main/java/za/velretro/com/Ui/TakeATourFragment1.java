/*
 * Builds the first tour page. It inflates the layout and sets the page counter to read 1 over the
 * slide total from TakeATourActivity. It then records 20% progress on the tour analytics
 * dimension.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.velretro.com.R;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.analytics.AnalyticsDimension;

public class TakeATourFragment1 extends TrackedFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nowhere to place the page, so no view is created and no
        // progress is reported.
        if (container == null) {
            return null;
        }
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.take_a_tour_frag1_layout, container, false);
        TextView totalPageNumberText = (TextView) layout.findViewById(R.id.pageNumberTextView);
        TextView currentPageNumber = (TextView) layout.findViewById(R.id.currentPageTextView);
        totalPageNumberText.setText(" / " + Integer.toString(TakeATourActivity.getTotalNoOfSlides()));
        currentPageNumber.setText("1");
        Analytics.sendCustomDimension(AnalyticsDimension.TAKE_A_TOUR.index(), "20%");
        return layout;
    }
}
