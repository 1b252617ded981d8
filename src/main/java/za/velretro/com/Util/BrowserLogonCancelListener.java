/*
 * Handles the Cancel button of the browser logon prompt by writing a UI log entry; the AlertDialog
 * closes itself on any button press.
 */
package za.velretro.com.Util;

import android.content.DialogInterface;

final class BrowserLogonCancelListener implements DialogInterface.OnClickListener {

    /**
     * Kept to match BrowserLogonOkListener; onClick does not read it.
     */
    final BrowserLogonDialog dialogHolder;

    BrowserLogonCancelListener(BrowserLogonDialog dialogHolder) {
            this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
            AppLogger.logUi("OM.BrowserLogon", "user cancelled browser logon prompt, cancelling connection");
    }
}
