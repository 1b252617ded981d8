/*
 * Skip button of the GPS-disabled dialog: it sends SKIP_PRESSED to the detector's handler, the
 * same event sent when that dialog is turned off.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;

final class SkipClickListener implements DialogInterface.OnClickListener {
    final HotspotDetectCurrentLocation detector;

    SkipClickListener(HotspotDetectCurrentLocation parent) {
        this.detector = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        detector.handler.sendEmptyMessage(HotspotEvent.SKIP_PRESSED.ordinal());
    }
}
