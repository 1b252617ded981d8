/*
 * Dialog button handler that finishes the WelcomeActivity and then moves its whole task to the
 * back; which button was pressed makes no difference.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

final class WelcomeCancelClickListener implements DialogInterface.OnClickListener {
    final WelcomeActivity welcomeActivity;

    WelcomeCancelClickListener(WelcomeActivity welcomeActivity1) {
        this.welcomeActivity = welcomeActivity1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.welcomeActivity.finish();
        this.welcomeActivity.moveTaskToBack(true);
    }
}
