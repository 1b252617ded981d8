/*
 * Focus listener for the other-feedback field of the hotspot report screen. It writes a debug line
 * when the field gains focus and does nothing when the field loses focus.
 */
package za.velretro.com.Ui;

import android.view.View;

import za.velretro.com.Util.AppLogger;

/**
 * Class for focus listener of Other Feedback editText
 *
 *
 */
final class OtherFeedbackFocusListener implements View.OnFocusChangeListener {
    final HotspotReportActivity activity;

    OtherFeedbackFocusListener(HotspotReportActivity reportActivity) {
        activity = reportActivity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AppLogger.debug("OM.HotspotReportActivity", "Inside OtherFeedbackEditTextFocusChangeListener hasFocus");
        }
    }

}
