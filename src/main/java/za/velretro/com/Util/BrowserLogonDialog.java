/*
 * Shows the browser logon prompt at most once until reset is called, and builds the AlertDialog
 * lazily with OK and Cancel listeners that point back to this holder. The context is held weakly,
 * and the OK listener reads it later to start an activity.
 */
package za.velretro.com.Util;

import android.app.AlertDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

import za.velretro.com.R;

public final class BrowserLogonDialog {

    /**
     * Package-private so the OK listener can reach the context; the weak reference does not keep
     * an Activity alive.
     */
    WeakReference contextRef;
    private boolean prompted;
    private AlertDialog dialog;

    public BrowserLogonDialog(Context context) {
            super();
            this.prompted = false;
            this.contextRef = new WeakReference(context);
    }

    /**
     * Closes any visible prompt and drops the dialog, so the next show builds a new one with fresh
     * text and can prompt again.
     */
    public final void reset() {
            if(this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            this.dialog = null;
            this.prompted = false;
    }

    /**
     * Does nothing while prompted is true, so repeated calls between resets show the prompt once.
     */
    public final void show(String title, String message) {
            if(!this.prompted) {
                if(this.dialog == null) {
                    AlertDialog newDialog = new AlertDialog.Builder(((Context)this.contextRef.get())).setTitle(title).setMessage(message).setPositiveButton(R.string.Ok, new BrowserLogonOkListener(this)).setNegativeButton(R.string.Cancel, new BrowserLogonCancelListener(this)).create();
                    this.dialog = newDialog;
                }
                else {
                    // A reused dialog gets only the new title; the message stays the one it was
                    // built with.
                    this.dialog.setTitle(title);
                }

                AppLogger.logUi("OM.BrowserLogon", "prompting browser logon");
                this.dialog.show();
                this.prompted = true;
            }
    }
}
