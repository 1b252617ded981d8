/*
 * Runnable that refreshes the dashboard UI with no network by passing null to updateUi.
 */
package za.velretro.com.Ui;

final class ClearNetworkRunnable implements Runnable {
    final MainDashboardActivity activity;

    ClearNetworkRunnable(MainDashboardActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void run() {
        activity.updateUi(null);
    }
}
