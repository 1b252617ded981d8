/*
 * Maps the OS screen-on and screen-off broadcasts to an OMScreenEvent carrying true or false,
 * after the base receiver's own handling runs.
 */
package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;

import za.velretro.com.events.OMScreenEvent;

/* handles screen on and screen off */
final class ScreenReceiver extends BaseEventReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null) {
			String action = intent.getAction();
			// Any other action, or a null one, broadcasts nothing.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				broadcastEvent(new OMScreenEvent(true));
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				broadcastEvent(new OMScreenEvent(false));
			}
		}
	}// onReceive
}
