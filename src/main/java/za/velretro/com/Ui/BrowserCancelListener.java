/*
 * Handles the cancel button of a browser activity prompt by only logging that the user cancelled;
 * nothing else is done.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

final class BrowserCancelListener implements DialogInterface.OnClickListener {
	final BrowserActivity activity;
	
	BrowserCancelListener(BrowserActivity owner) {
		super();
		
		activity = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
		AppLogger.ui("OM.BrowserActivity", "user cancelled prompt");
	}
}
