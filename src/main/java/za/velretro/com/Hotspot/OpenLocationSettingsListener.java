/*
 * Positive button of the GPS-disabled dialog: it marks the detector as having sent the user to
 * settings and opens the system location settings screen.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    final HotspotDetectCurrentLocation detector;

    OpenLocationSettingsListener(HotspotDetectCurrentLocation parent) {
        this.detector = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        detector.userRedirectedToSettings = true;
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000), which lets the detector's
        // context start the activity even when it is not an Activity.
        intent.setFlags(268435456);
        detector.context.startActivity(intent);
    }
}
