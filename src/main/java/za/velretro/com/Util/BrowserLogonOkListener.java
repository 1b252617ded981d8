/*
 * Handles the OK button of the browser logon prompt: it logs, then opens a fixed web address with
 * a VIEW intent, using the context held weakly by the dialog holder.
 */
package za.velretro.com.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BrowserLogonOkListener implements DialogInterface.OnClickListener {

    final BrowserLogonDialog dialogHolder;

    BrowserLogonOkListener(BrowserLogonDialog dialogHolder) {
            this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
            AppLogger.logUi("OM.BrowserLogon", "user OK\'ed browser logon prompt");
            ((Context) this.dialogHolder.contextRef.get()).startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com")));
    }
}
