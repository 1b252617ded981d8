/*
 * On a screen-on event, runs the throttled internet test if wifi is connected. When the app's
 * activated state is nonzero, it unsubscribes itself instead.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.Util.App;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMScreenEvent;

final class ScreenSubscriber extends EventReceiver {
	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMScreenEvent) event);
	}

	public final void onEvent(OMScreenEvent event) {
		if (ApplicationPrefs.getInstance(App.getContext())
				.getAppActivatedState() != 0) {
			EventCenter.getInstance().unsubscribe(this);
		} else {
			if ((event != null) && (event.isScreenOn())) {
				// isConnected already starts the test when it returns true, so the 15-second
				// throttle makes the next call a no-op.
				if (WifiUtil.isConnected()) {
					WifiUtil.testInternetConnection();
				}
			}
		}
	}
}
