package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashMap;

import za.velretro.com.Util.AppLogger;

/**
 * Helper class to handling sticky intents.
 */
class IntentHelper {

	private static String logTag = "OM.IntentHelper";
	/**
	 * Raw map from receiver object to true; entries are never removed here, so a receiver counts
	 * as registered for the life of the process.
	 */
	private static HashMap registeredReceivers = new HashMap();

	/**
	 * Registers the provided receiver for the specified filter and checks for
	 * sticky intent by short checking the return status. Note that because some
	 * sticky intents like 'screen on' and 'screen off' might be received
	 * multiple times (by design), it is expected that the receiver should
	 * appropriately handle multiple receipts of the same sticky intent.
	 * @param context
	 *            Context to register the intent on.
	 * @param receiver
	 *            Receiver with the broadcast function
	 * @param filter
	 *            IntentFilter to apply when registering the receiver.
	 */
	static void registerReceiver(Context context, BaseEventReceiver receiver, IntentFilter filter) {
		// A null receiver or filter is only logged and nothing is registered.
		if (receiver != null && filter != null) {
			// The returned intent is the current sticky broadcast for the filter, or null; it is
			// only logged here.
			Intent stickyIntent = context.registerReceiver(receiver, filter);
			// Marked after registerReceiver returns, so an exception there leaves the receiver
			// unmarked.
			registeredReceivers.put(receiver, true);
			if (stickyIntent != null) {
				String action = stickyIntent.getAction();
				if (action != null) {
					AppLogger.debug(logTag, action + " is sticky");
				}
			}
		} else {
			AppLogger.error(logTag, "invalid parameter");
		}
	}// registerReceiver

	/**
	 * Registers the provided receiver for the specified filter and checks for
	 * sticky intent by short checking the return status. Note that because some
	 * sticky intents like 'screen on' and 'screen off' might be received
	 * multiple times (by design), it is expected that the receiver should
	 * appropriately handle multiple receipts of the same sticky intent.
	 * @param context
	 *            Context to register the intent on.
	 * @param receiver
	 *            Receiver with the broadcast function
	 * @param filter
	 *            IntentFilter to apply when registering the receiver.
	 * @param handler
	 *            The handler for receiving messages
	 */
	static void registerReceiverWithHandler(Context context, BaseEventReceiver receiver, IntentFilter filter, Handler handler) {
		if (receiver != null && filter != null) {
			// A null permission lets any sender deliver; onReceive runs on the handler's thread.
			Intent stickyIntent = context.registerReceiver(receiver, filter, null, handler);
			registeredReceivers.put(receiver, true);
			if (stickyIntent != null) {
				String action = stickyIntent.getAction();
				if (action != null) {
					AppLogger.debug(logTag, action + " is sticky");
				}
			}
		} else {
			AppLogger.error(logTag, "invalid parameter");
		}
	}// registerReceiverWithHandler

	/**
	 * Returns false for null receivers and for receivers this class never registered.
	 */
	static boolean isReceiverRegistered(BaseEventReceiver receiver) {
		if (receiver == null) {
			return false;
		}
		return ((registeredReceivers != null) && (registeredReceivers.containsKey(receiver))) ? (Boolean) registeredReceivers.get(receiver)
				: false;
	}

}
