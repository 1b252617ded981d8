package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import za.velretro.com.Util.AppLogger;

/* handles supplicant connection changes received from the OS; the app has no event for them, so they
 * are logged */
final class SupplicantConnectionReceiver extends BaseEventReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null && WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction())) {
			// If the extra is missing it reads as false, so such a change is logged as
			// disconnected.
			boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			// Only logged; nothing is broadcast.
			AppLogger.info("OM.OSEventReceiver", "onSupplicantConnectionChange: connected=", connected);
		}
	}// onReceive
}
