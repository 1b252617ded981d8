/*
 * Handles the submit tap on the hotspot report screen. It swaps in the pressed button image and
 * logs the checked problems and the cleaned feedback text. It then starts a submit task with the
 * report JSON built by the activity. Finally, it restores the button image and closes the screen.
 */
package za.velretro.com.Ui;

import android.view.View;

import java.util.Arrays;
import java.util.Objects;

import za.velretro.com.Hotspot.HotspotReportHelper;
import za.velretro.com.Hotspot.HotspotReportSubmitTask;
import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

/**
 * Class for click listener of Submit button
 *
 *
 */
final class SubmitButtonListener implements View.OnClickListener {
    final HotspotReportActivity activity;

    SubmitButtonListener(HotspotReportActivity reportActivity) {
        activity = reportActivity;
    }

    @Override
    public final void onClick(View v) {
        AppLogger.debug("OM.HotspotReportActivity", "Inside SubmitButtonListener");
        activity.submitButton.setBackgroundResource(R.drawable.btn_dwn);
        // Replace all newlines with '.' and trim
        var txtOtherFeedback = activity.feedbackEditText.getText().toString().replace("\n", ".").trim();
        AppLogger.debug("OM.HotspotReportActivity", "The problem boxes are checked: " + Arrays.toString(activity.problemChecked));
        AppLogger.debug("OM.HotspotReportActivity", "The feedback text is: " + txtOtherFeedback);

        var report = new HotspotReportHelper(activity.activityContext);
        var hotspotReportSubmit = new HotspotReportSubmitTask(Objects.requireNonNull(report));

        // finish is called as soon as execute returns, so the screen closes without waiting for
        // the submit task.
        hotspotReportSubmit.execute(activity.buildReportJson(), "true");
        activity.submitButton.setBackgroundResource(R.drawable.btn_up);
        activity.finish();

    }

}
