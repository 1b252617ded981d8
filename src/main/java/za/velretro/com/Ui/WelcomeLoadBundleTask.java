/*
 * Runnable wrapper that gets the ProvisionManager singleton from the activity's application
 * context and runs loadFromBundle on it.
 */
package za.velretro.com.Ui;

import za.velretro.com.Update.ProvisionManager;

final class WelcomeLoadBundleTask implements Runnable {
    final WelcomeActivityEx activity;

    WelcomeLoadBundleTask(WelcomeActivityEx welcomeActivityEx) {
        this.activity = welcomeActivityEx;
    }

    @Override
    public final void run() {
        ProvisionManager.getInstance(this.activity.getApplicationContext()).loadFromBundle();
    }
}
