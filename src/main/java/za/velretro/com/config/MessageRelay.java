package za.velretro.com.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Relays messages to a handler on the main thread */
final class MessageRelay {
	/** An application context */
	static Context context;

	/** Main thread handler used by this relay */
	static Handler handler = new DialerHandler(Looper.getMainLooper());

	/**
	 * Each construction overwrites the shared static context.
	 */
	public MessageRelay(Context _context) {
		context = _context;
	}

	/** Send an empty message with what = 1 to the main thread handler */
	static void sendPing() {
		// The handler is bound to the main looper, so handling always runs on the UI thread
		// regardless of the caller's thread.
		handler.sendEmptyMessage(1);
	}

	/**
	 * send a message to the main thread handler
	 * 
	 * @param msg
	 *            the message with its type and data
	 */
	static void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

}
