/*
 * Runnable that holds a connection progress event and, when run, refreshes the dashboard UI with
 * that event's network.
 */
package za.velretro.com.Ui;

import za.velretro.com.events.OMConnectionProgressEvent;

final class NetworkProgressRunnable implements Runnable {
    final MainDashboardActivity activity;
    final OMConnectionProgressEvent progress;

    NetworkProgressRunnable(MainDashboardActivity dashboardActivity, OMConnectionProgressEvent event) {
        activity = dashboardActivity;
        progress = event;
    }

    @Override
    public final void run() {
        activity.updateUi(progress.getNetwork());
    }
}
