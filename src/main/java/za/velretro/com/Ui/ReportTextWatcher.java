/*
 * Keeps the report screen's feedbackEntered flag in step with its text field, and asks the
 * activity to update the submit state after every edit.
 */
package za.velretro.com.Ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ReportTextWatcher implements TextWatcher {

    final HotspotReportActivity activity;

    ReportTextWatcher(final HotspotReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // Whitespace-only text counts as empty: "   " trims to length 0 and sets the flag to
        // false.
        if (s.toString().trim().length() == 0) {
            this.activity.feedbackEntered = false;
        }
        else {
            this.activity.feedbackEntered = true;
        }
        this.activity.updateSubmitState();
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

}
