/*
 * Key handling for the detecting-location progress dialog: Back aborts detection, Search is
 * swallowed, and other keys pass through.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
    final HotspotDetectCurrentLocation detector;

    ProgressDialogKeyListener(HotspotDetectCurrentLocation parent) {
        this.detector = parent;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean bool = true;
        // Back dismisses the dialog, cancels the timer, stops updates and drops the bus
        // subscription, so neither a fix nor a timeout is reported afterwards; Search (84) is
        // consumed with no effect.
        if (keyCode != 84) {
            if (keyCode == 4) {
                this.detector.dismissDetectingGPSProgressBar();
                this.detector.stopListeningToLocationUpdates();
                this.detector.unRegisterLocationListener();
            } else {
                bool = false;
            }
        }
        return bool;
    }
}
