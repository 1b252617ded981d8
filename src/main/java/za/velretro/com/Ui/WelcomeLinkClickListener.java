/*
 * Opens the activation help page: a click starts a VIEW intent for the WelcomeActivity's
 * activationHelpUrl, and the system chooses which app handles it.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class WelcomeLinkClickListener implements View.OnClickListener {
    final WelcomeActivity welcomeActivity;

    WelcomeLinkClickListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public final void onClick(View view) {
        this.welcomeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.welcomeActivity.activationHelpUrl)));
    }
}
