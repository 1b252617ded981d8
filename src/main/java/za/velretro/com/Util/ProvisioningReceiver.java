/*
 * Broadcast receiver that forwards provisioning result codes to
 * NotificationService.postProvisionResult; intents with any other action are ignored.
 */
package za.velretro.com.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.Service.ClientProvisioning;

final class ProvisioningReceiver extends BroadcastReceiver {
	final NotificationService service;

	ProvisioningReceiver(NotificationService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(final Context aContext,
			final Intent anIntent) {
		final String strIntentAction = anIntent.getAction();
		if (strIntentAction.equals(ClientProvisioning.ACTION_PROVISION_RESULT)) {
			// A result intent without the extra reports -1.
			final int resultCode = anIntent.getIntExtra(ClientProvisioning.EXTRA_RESULT_KEY, -1);
			NotificationService.postProvisionResult(service, resultCode);
		}
	}
}
