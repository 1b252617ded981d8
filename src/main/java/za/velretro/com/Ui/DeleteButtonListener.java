/*
 * Handles the delete button on the download screen by showing a confirmation dialog; the deletion
 * itself is not done in this listener.
 */
package za.velretro.com.Ui;

import android.view.View;

import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.R;

final class DeleteButtonListener implements View.OnClickListener {
    final HotspotDownloadActivity activity;

    DeleteButtonListener(HotspotDownloadActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    @Override
    public final void onClick(View view) {
        String warning = this.activity.getResources().getString(R.string.delete_warning);
        // The title is empty and the body is the delete_warning string; activity.handler is passed
        // along to the dialog.
        HotspotUtils.displayDeleteWarningDialog(this.activity.activityContext, this.activity.handler, "", warning);
        return;
    }
}
