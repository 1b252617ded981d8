/*
 * Builds the second tour page: the counter shows 2 beside the slide total from TakeATourActivity,
 * and 40% is reported on the tour analytics dimension.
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

public class TakeATourFragment2 extends TrackedFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.take_a_tour_frag2_layout, container, false);
        TextView totalPageNumberText = (TextView) layout.findViewById(R.id.pageNumberTextView);
        TextView currentPageNumber = (TextView) layout.findViewById(R.id.currentPageTextView);
        // The leading space and slash let the two text views read as one label, for example "2"
        // beside " / 5" when the activity reports five slides.
        totalPageNumberText.setText(" / " + Integer.toString(TakeATourActivity.getTotalNoOfSlides()));
        currentPageNumber.setText("2");
        Analytics.sendCustomDimension(AnalyticsDimension.TAKE_A_TOUR.index(), "40%");
        return layout;
    }
}
