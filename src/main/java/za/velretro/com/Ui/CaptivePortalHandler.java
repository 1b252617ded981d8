/*
 * Detects a Wi-Fi captive portal during connection and brings the networks screen forward. init
 * resets the browser time and subscribes two listeners that share this object's fields. A Wi-Fi
 * change listener reacts when the link newly enters the captive portal check state. A visibility
 * listener reacts when a browser pushes the app to the background while connecting. Both end in
 * onCaptiveMessage, which opens the networks screen only for a directory network.
 */
package za.velretro.com.Ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.AppVisibilityEvent;
import za.velretro.com.events.wifi.OMWiFiNetworkChangedEvent;
import za.velretro.com.state.LinkState;

public final class CaptivePortalHandler {
	/**
	 * Log tag shared with the listeners in this package.
	 */
	static String tag = "OM.CaptiveHandler";
	
	/**
	 * Elapsed-realtime millis when a browser was last seen on top; 0 after init.
	 */
	long browserTimestamp;
	
	/**
	 * Elapsed-realtime millis when the app last went to the background.
	 */
	long backgroundTimestamp;
	
	/**
	 * Last detailed Wi-Fi state seen, so a captive portal check is acted on only when it is first
	 * entered.
	 */
	LinkState lastNetworkState = LinkState.UNKNOWN;
	
	@SuppressWarnings("deprecation")
	final boolean wasBackgroundedByBrowser() {
		try {
			ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			// Only the topmost task is requested; on newer Android versions this call returns only
			// the caller's own tasks.
			List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			
			if (!runningTasks.isEmpty()) {
				ComponentName cNam = runningTasks.get(0).topActivity;
				String pack = cNam.getPackageName();
				
				if (pack.equals("com.android.chrome") || pack.equals("com.android.browser")) {
					this.browserTimestamp = SystemClock.elapsedRealtime();
					AppLogger.i(AppLogger.getTag(this), "app brought to background by browser");
					return true; 
				} 
			}
		}
		catch (Exception e) {
			AppLogger.e(CaptivePortalHandler.tag, "Exception:", e.getMessage());
		}
		
		return false;
	}
	
	public final void init() {
		this.browserTimestamp = 0L;
		
		if (!App.isAppInForeground()) {
			this.backgroundTimestamp = SystemClock.elapsedRealtime();
		}
		
		EventCenter.getInstance().subscribe(OMWiFiNetworkChangedEvent.class, new WifiNetworkChangeListener(this, (byte) 0));
		EventCenter.getInstance().subscribe(AppVisibilityEvent.class, new AppVisibilityListener(this, (byte) 0));
	}
	
	public final void onCaptiveMessage() {
		ConnectionManager connectionManager = ConnectionManager.getInstance(App.getContext());
		WiFiNetwork connectingNetwork = connectionManager.getConnectingNetwork();
		
		// A null or non-directory connecting network is ignored.
		if (connectingNetwork != null && connectingNetwork.isDirectoryNetwork()) {
			AppLogger.i(CaptivePortalHandler.tag, "onCaptiveMessage");
			Context context = App.getContext();
			
			if (context != null) {
				Intent intent = new Intent(context, NetworksActivity.class);
				// NEW_TASK is needed to start an activity from an application context; CLEAR_TOP
				// reuses an existing NetworksActivity and closes the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(intent);
			}
		}
	}
}
