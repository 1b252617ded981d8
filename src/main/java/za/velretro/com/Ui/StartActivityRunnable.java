/*
 * Lets the static StartActivity.attachLaunchListener be posted as a Runnable, applied to the
 * activity captured at construction.
 */
package za.velretro.com.Ui;

final class StartActivityRunnable implements Runnable {
    final StartActivity activity;

    StartActivityRunnable(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override
    public final void run() {
        StartActivity.attachLaunchListener(this.activity);
    }
}
