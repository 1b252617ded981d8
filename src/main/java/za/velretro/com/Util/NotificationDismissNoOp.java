/*
 * Dismiss listener for notifications whose dismissal needs no action; the method body is empty and
 * the service is only stored.
 */
package za.velretro.com.Util;

import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;

final class NotificationDismissNoOp implements DismissListener {
	final NotificationService service;
	
	NotificationDismissNoOp(NotificationService service) {
		this.service = service;
	}
	
	@Override
	public final void onNotificationDismissed(NotificationButton button) {
		
	}
}
