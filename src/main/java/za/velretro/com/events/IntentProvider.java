package za.velretro.com.events;

import android.content.Intent;

/* Supplies an Intent that carries the event. */

public interface IntentProvider {

	/**
	 * Returns an Intent carrying this event.
	 */
	Intent getIntent();
}
