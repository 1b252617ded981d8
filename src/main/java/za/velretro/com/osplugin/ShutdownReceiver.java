/*
 * Relays the OS shutdown broadcast as an OMShutdownEvent once the base receiver has run; a null
 * intent or any other action is ignored.
 */
package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;

import za.velretro.com.events.OMShutdownEvent;

/* minimal receiver to handle device shutdown */
final class ShutdownReceiver extends BaseEventReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			broadcastEvent(new OMShutdownEvent());
		}
	}// onReceive
}
