/*
 * Opens the welcome screen for the given context. It picks WelcomeActivityEx when the app's
 * package name, lowercased, matches one fixed partner package, and WelcomeActivity otherwise.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.content.Intent;

import za.velretro.com.Util.AppLogger;

public final class WelcomeLauncher {
    private Context context;

    public WelcomeLauncher(Context context2) {
        this.context = context2;
    }

    public final void startActivity() {
        Intent wizard;
        boolean isPartnerApp = this.context.getPackageName().toLowerCase().equals("com.ipass.openmobile");
        if (isPartnerApp) {
            AppLogger.info("OM.WelcomeActivityHelper", "is a partner platform app");
        }
        if (isPartnerApp) {
            wizard = new Intent(this.context, WelcomeActivityEx.class);
        } else {
            wizard = new Intent(this.context, WelcomeActivity.class);
        }
        // Only the target class differs between the branches; both screens are launched with the
        // same added flag.
        wizard.addFlags(1073741824);
        this.context.startActivity(wizard);
    }
}
