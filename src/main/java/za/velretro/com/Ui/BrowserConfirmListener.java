/*
 * Handles the OK button of a browser activity prompt: it drops the current connection, then closes
 * the browser with a cancel result.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.ConnectionEventType;

final class BrowserConfirmListener implements DialogInterface.OnClickListener {
	final BrowserActivity activity;
	
	BrowserConfirmListener(BrowserActivity owner) {
		super();
		
		activity = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
		AppLogger.ui("OM.BrowserActivity", "user OK'ed prompt");
		
		// Disconnection comes first, so the browser closes only after the connection is dropped;
		// NONE is passed as the event type.
		activity.connectionManager.disconnect(ConnectionEventType.NONE);
		
		String url = activity.url;
		BrowserActivity.finishWithResult(activity, "cancel");
		BrowserActivity.finishBrowser(activity);
	}
}
