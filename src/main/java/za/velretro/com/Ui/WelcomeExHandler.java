/*
 * Handles messages posted for the WelcomeActivityEx screen. Every message first dismisses the
 * progress spinner if it is showing. Then a what of 1 opens the activation browser, a what of 2
 * shows the no-internet alert, and any other value does nothing. The activity is held through a
 * WeakReference, so a pending message does not keep a closed screen in memory. Once the activity
 * has been collected, a message does nothing.
 */
package za.velretro.com.Ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Ui.view.ProgressSpinnerDialog;

final class WelcomeExHandler extends Handler {
    private final WeakReference activityRef;

    private WelcomeExHandler(WelcomeActivityEx welcomeActivityEx) {
        this.activityRef = new WeakReference(welcomeActivityEx);
    }

    /**
     * The byte parameter is not used; this constructor only forwards to the private one.
     */
    WelcomeExHandler(WelcomeActivityEx welcomeActivityEx, byte b) {
        this(welcomeActivityEx);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        WelcomeActivityEx welcomeActivityEx = (WelcomeActivityEx) this.activityRef.get();
        if (welcomeActivityEx != null) {
            // Dismiss failures are logged and swallowed, so the switch below still runs.
            try {
                ProgressSpinnerDialog progressDialog = welcomeActivityEx.progressDialog;
                if (!(progressDialog == null || !progressDialog.isShowing() || progressDialog == null)) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                AppLogger.info("OM.WelcomeActivityEx", "Exception: ", e.getMessage());
            }
        }
        switch (msg.what) {
            case 1:
                if (welcomeActivityEx != null) {
                    AppLogger.info("OM.WelcomeActivityEx", "launching wizard");
                    WelcomeActivityEx.openActivationBrowser(welcomeActivityEx);
                    return;
                }
                return;
            case 2:
                if (welcomeActivityEx != null) {
                    AppLogger.error("OM.WelcomeActivityEx", "no connection");
                    welcomeActivityEx.showNoInternetAlert();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
