/*
 * Turns supplicant-state broadcasts into application events: the OS state and error code are read
 * from the intent, the state is mapped to the application's enum, and both are published through
 * the inherited event center.
 */
package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.wifi.OMWiFiSupplicantStateEvent;
import za.velretro.com.state.SupplicantState2;

/* handles supplicant state changes received from the OS */
final class SupplicantStateReceiver extends BaseEventReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) && intent != null) {
				SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				// Yields -1 when the intent carries no supplicant error extra.
				int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

				AppLogger.info("OM.OSEventReceiver", "onSupplicantStateChange: ", newState.toString());
				// OS states the converter does not list fall back to UNINITIALIZED.
				SupplicantState2 supplictantState = OsUtil.convertSupplicantState(newState);

				OMWiFiSupplicantStateEvent wifiEvent = new OMWiFiSupplicantStateEvent(supl_error, supplictantState);
				broadcastEvent(wifiEvent);
			}
		}
	}// onReceive
}
