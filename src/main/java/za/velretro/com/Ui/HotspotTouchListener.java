/*
 * On each touch, asks the photo pager's parent and its ancestors not to intercept the gesture, so
 * swipes stay with the pager.
 */
package za.velretro.com.Ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

final class HotspotTouchListener implements View.OnTouchListener {

    final HotspotDetailActivity activity;

    HotspotTouchListener(HotspotDetailActivity activity) {
	this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
	final ViewParent parent = activity.photoPager.getParent();
	parent.requestDisallowInterceptTouchEvent(true);
	// Returning false leaves the event unconsumed, so the touched view still handles it.
	return false;
    }   
}
