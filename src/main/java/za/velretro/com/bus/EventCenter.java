package za.velretro.com.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.IntentProvider;

/**
 * Wraps LocalBroadcastManager so broadcasts stay inside this process. The intent action is the
 * broadcast class name.
 */
public final class EventCenter
{

	Handler handler;
	LocalBroadcastManager broadcastManager;

	private EventCenter()
	{
		Context context = App.getContext();
		// This handler is bound to the main looper, so any posted broadcast is delivered on the
		// main thread.
		handler = new Handler(context.getMainLooper());
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}

	private static EventCenter instance = null;

	/**
	 * Lazy singleton without locking; the first call must have an application context available.
	 */
	public static EventCenter getInstance()
	{
		if (instance == null)
		{
			instance = new EventCenter();
		}
		return instance;
	}

	/**
	 * Sends a broadcast to all receivers of the specifed broadcast.
	 * The broadcast is posted to the main thread.
	 *
	 * @param intentProvider Provides the intent to be broadcast.
	 */
	public final void broadcastOnMainThread(IntentProvider intentProvider)
	{
		// A null provider is only logged, never thrown, so callers get no error back.
		if (intentProvider == null)
		{
			AppLogger.d("OM.EventCenter", "invalid argument");
		}
		else
		{
			// getIntent() is called later, when the posted task runs, not now.
			handler.post(new BroadcastPoster(this, intentProvider));
		}
	}

	/**
	 * Sends a broadcast to all receivers of the specifed broadcast.
	 * The broadcast is sent on the calling thread.
	 *
	 * @param intentProvider Provides the intent to be broadcast.
	 */
	public final void broadcast(IntentProvider intentProvider)
	{
		if (intentProvider == null)
		{
			AppLogger.d("OM.EventCenter", "invalid argument");
		}
		else
		{
			broadcastManager.sendBroadcast(intentProvider.getIntent());
		}
	}

	/**
	 * The filter's action is the class's full name, so senders must build intents with that same
	 * action.
	 */
	public final void subscribe(Class brodcastClass, BroadcastReceiver receiver)
	{
		if (brodcastClass == null || receiver == null)
		{
			AppLogger.d("OM.EventCenter", "invalid argument");
		}
		else
		{
			IntentFilter intentFilter = new IntentFilter(brodcastClass.getName());
			broadcastManager.registerReceiver(receiver, intentFilter);
		}
	}

	public final void unsubscribe(BroadcastReceiver receiver)
	{
		if (receiver == null)
		{
			AppLogger.d("OM.EventCenter", "invalid argument");
		}
		else
		{
			broadcastManager.unregisterReceiver(receiver);
		}
	}

}
