/*
 * Posted by EventCenter to the main thread; the intent is fetched from the provider only when run,
 * then broadcast locally.
 */
package za.velretro.com.bus;

import za.velretro.com.events.IntentProvider;

final class BroadcastPoster implements Runnable {

	private final EventCenter owner;
	private final IntentProvider event;

	BroadcastPoster(EventCenter owner, IntentProvider event)
	{
		this.owner = owner;
		this.event = event;
	}

	@Override
	public final void run() 
	{
		owner.broadcastManager.sendBroadcast(event.getIntent());
	}

}
