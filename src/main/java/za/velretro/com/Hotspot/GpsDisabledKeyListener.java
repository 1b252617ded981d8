/*
 * Key listener for the GPS-disabled alert that consumes Search (84) and Back (4), so neither key
 * can close the dialog.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class GpsDisabledKeyListener implements DialogInterface.OnKeyListener {
    final HotspotDetectCurrentLocation detector;

    GpsDisabledKeyListener(HotspotDetectCurrentLocation parent) {
        this.detector = parent;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true marks the event as handled; any other key returns false and gets the
        // dialog's default handling.
        return keyCode == 84 || keyCode == 4;
    }
}
