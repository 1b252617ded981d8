/*
 * Try again button of the location retry dialog: it restarts detection in full, with a new timer
 * and, if enabled, a new progress dialog.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final HotspotDetectCurrentLocation detector;

    RetryClickListener(HotspotDetectCurrentLocation parent) {
        this.detector = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.detector.detectCurrentLocation();
    }
}
