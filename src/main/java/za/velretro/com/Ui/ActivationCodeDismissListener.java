/*
 * Carries an activation code from a notification to its activity, which starts activation only
 * when the notification is dismissed through Accept.
 */
package za.velretro.com.Ui;

import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;

final class ActivationCodeDismissListener implements DismissListener {
	final ActivationCodeVerificationActivity activity;
	final String activationCode;
	
	ActivationCodeDismissListener(ActivationCodeVerificationActivity owner, String code) {
		super();
		
		activity = owner;
		activationCode = code;
	}
	
	@Override
	public final void onNotificationDismissed(NotificationButton button) {
		switch (button.getType()) {
		case Accept:
			activity.launchActivationActivity(activationCode);
			break;
		// Any other button type ends the notification without action, and the code is dropped.
		default:
			break;
		}
	}
}
