/*
 * Click listener for the other-feedback field of the hotspot report screen. A click only writes a
 * debug log line and changes nothing else.
 */
package za.velretro.com.Ui;

import android.view.View;

import za.velretro.com.Util.AppLogger;

/**
 * Class for click listener of Other Feedback editText
 *
 *
 */
final class OtherFeedbackClickListener implements View.OnClickListener {
    final HotspotReportActivity activity;

    OtherFeedbackClickListener(HotspotReportActivity reportActivity) {
        activity = reportActivity;
    }

    @Override
    public final void onClick(View v) {
        AppLogger.debug("OM.HotspotReportActivity",
                "Inside Other Feedback EditText Listener");

    }

}
