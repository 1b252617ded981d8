/*
 * Dismiss listener that, on dismissal, restarts the app through the service's app, but only when
 * built with restartFlag 0.
 */
package za.velretro.com.Util;

import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;

final class NotificationRestarter implements DismissListener {
	final NotificationService service;
	final int restartFlag;

	NotificationRestarter(NotificationService service, int restartFlag) {
		this.service = service;
		this.restartFlag = restartFlag;
	}

	@Override
	public final void onNotificationDismissed(NotificationButton button) {
		if (restartFlag == 0) {
			this.service.app.restart();
		}
	}

}
