/*
 * Watches app visibility for the captive portal handler. When the app goes to the background, it
 * records the time. If Wi-Fi is still connecting and a browser is now on top, it calls the
 * handler's captive message path.
 */
package za.velretro.com.Ui;

import android.os.SystemClock;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.events.AppVisibilityEvent;
import za.velretro.com.events.OMEvent;

final class AppVisibilityListener extends EventReceiver {
	final CaptivePortalHandler captiveHandler;
	
	private AppVisibilityListener(CaptivePortalHandler captiveHandler) {
		super();
		this.captiveHandler = captiveHandler;
	}
	
	/**
	 * The byte argument is ignored; it only selects this package-visible constructor over the
	 * private one.
	 */
	AppVisibilityListener(CaptivePortalHandler captiveHandler, byte ignored) {
		this(captiveHandler);
	}
	
	public final void onEvent(AppVisibilityEvent event) {
		if (!event.isInForeground()) {
			this.captiveHandler.backgroundTimestamp = SystemClock.elapsedRealtime();
			ConnectionManager connectionManager = ConnectionManager.getInstance(App.getContext());
			
			// Order matters: wasBackgroundedByBrowser runs only while Wi-Fi is connecting, and it
			// must run before the subtraction because it sets browserTimestamp to now. For
			// example, background at 120000 and browser seen at 120004 gives 4 ms, within the 5000
			// ms bound.
			if (connectionManager.isWifiConnecting() && this.captiveHandler.wasBackgroundedByBrowser() && this.captiveHandler.browserTimestamp - this.captiveHandler.backgroundTimestamp <= 5000L) {
				AppLogger.i(CaptivePortalHandler.tag, "visible in last 5 seconds");
				this.captiveHandler.onCaptiveMessage();
			}
		}
	}
	@Override
	public final void onEvent(OMEvent ev) {
		this.onEvent((AppVisibilityEvent) ev);
	}
}
