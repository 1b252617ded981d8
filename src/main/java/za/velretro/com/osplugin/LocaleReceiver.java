/*
 * Turns the OS locale-change broadcast into an app OMLocaleEvent after the base receiver's own
 * handling runs; a null intent or any other action is ignored.
 */
package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;

import za.velretro.com.events.OMLocaleEvent;

/* handles device locale changes */
final class LocaleReceiver extends BaseEventReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
			broadcastEvent(new OMLocaleEvent());
		}
	}// onReceive
}
