/*
 * Close handler for a welcome dialog: whatever the button, it finishes the WelcomeActivity and
 * sends its task behind other apps.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

final class WelcomeCloseClickListener implements DialogInterface.OnClickListener {
    final WelcomeActivity welcomeActivity;

    WelcomeCloseClickListener(WelcomeActivity welcomeActivity1) {
        this.welcomeActivity = welcomeActivity1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.welcomeActivity.finish();
        this.welcomeActivity.moveTaskToBack(true);
    }
}
