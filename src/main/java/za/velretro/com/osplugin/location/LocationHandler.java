/*
 * Runs location service calls on the looper it is given, so connect, register and unregister
 * execute one at a time on that thread, in the order they were posted.
 */
package za.velretro.com.osplugin.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import za.velretro.com.Util.AppLogger;

final class LocationHandler extends Handler {
	final LocationHelper owner;
	
	LocationHandler(LocationHelper owner, Looper looper) {
		super(looper);
	    this.owner = owner;
	}	
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case HandlerMessages.AUTOCONNECT:
				owner.locationService.connect();
				break;
			case HandlerMessages.REGISTER:
				AppLogger.i("OM.LocationHelper", "register");			
				// REGISTER must carry a Boolean in obj; LocationHelper.register supplies it.
				final boolean once = (Boolean) msg.obj;
				owner.locationService.registerUpdates(once);
				break;
			case HandlerMessages.UNREGISTER:
				AppLogger.i("OM.LocationHelper", "unregister");
				owner.locationService.unregisterUpdates();
				break;
			default:
				// Unknown codes are only logged.
				AppLogger.e("OM.LocationHelper", "received:", msg.what);
				break;
		}
	}
}
