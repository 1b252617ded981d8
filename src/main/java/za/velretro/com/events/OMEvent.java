/*
 * Base event type that any subclass can wrap in an Intent or parcel; the default writeToParcel
 * writes nothing.
 */
package za.velretro.com.events;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class OMEvent implements Parcelable, IntentProvider {

	/* IntentProvider */

	public Intent getIntent() {

		String eventClass = this.getClass().getName();

		// The class name serves as the action, as the "class-name" extra and as the key holding
		// the event itself.
		Intent intent = new Intent(eventClass);
		intent.putExtra("class-name", eventClass);
		intent.putExtra(eventClass, this);
		return intent;
	}

	/* Implementation for Parcelable Interface */

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}

}
