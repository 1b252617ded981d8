/*
 * Forwards long clicks to the debug activity; returning false leaves the event unconsumed, so
 * normal click handling still runs.
 */
package za.velretro.com.Ui;

import android.view.View;

final class DebugLongClickListener implements View.OnLongClickListener {
	final DebugActivity activity;
	
	DebugLongClickListener(DebugActivity owner) {
		super();
		
		activity = owner;
	}
	
	@Override
	public final boolean onLongClick(View view) {
		activity.handleLongClick();
		
		return false;
	}
}
