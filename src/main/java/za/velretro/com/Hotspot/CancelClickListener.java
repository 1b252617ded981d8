/*
 * Handles the negative button of the location retry dialog by cancelling that dialog, leaving the
 * detector's fields untouched.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final HotspotDetectCurrentLocation detector;

    CancelClickListener(HotspotDetectCurrentLocation parent) {
        this.detector = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
