/*
 * Turns the result of an internet test into a wifi connectivity event broadcast on the main
 * thread: ONLINE for CONNECTED and DISCONNECTED for any other result. Only test id 2, the id
 * WifiUtil.testInternetConnection passes, is handled; other ids are ignored.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.Util.AmIOnCallback;
import za.velretro.com.Util.AmIOnResult;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.state.ConnectionLevel;

final class ConnectivityTestCallback implements AmIOnCallback {
	@Override
	public final void onTestAmIOnCallback(AmIOnResult result, int testId) {
		OMConnectivityEvent event;
		if(testId == 2){
		if (result == AmIOnResult.CONNECTED) {
			event = new OMConnectivityEvent(ConnectionLevel.ONLINE, "wifi");
			EventCenter.getInstance().broadcastOnMainThread(event);
		} else {
			OMConnectivityEvent event2 = new OMConnectivityEvent(
					ConnectionLevel.DISCONNECTED, "wifi");
			EventCenter.getInstance().broadcastOnMainThread(event2);

			
		}
		
		}
	}
}
