/*
 * Reacts when a notification shown from the about screen is dismissed: only an Accept button opens
 * the activation screen, and every other button type is ignored.
 */
package za.velretro.com.Ui;

import android.content.Intent;

import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;

final class AboutDismissListener implements DismissListener {

	final AboutActivity activity;

	AboutDismissListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onNotificationDismissed(NotificationButton button) {
		switch (button.getType()) {
		case Accept:
			Intent intent = new Intent(activity.getApplicationContext(),
					ActivationActivity.class);
			// If an activation screen is already in the task, CLEAR_TOP closes the screens above
			// it instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("finish", false);
			activity.startActivity(intent);
			break;
		default:
			break;
		}

	}

}
