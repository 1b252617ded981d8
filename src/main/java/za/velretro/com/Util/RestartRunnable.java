/*
 * Logs a restart message and then kills the app's own process by its PID; the byte constructor
 * argument is ignored.
 */
package za.velretro.com.Util;

import android.os.Process;

final class RestartRunnable implements Runnable {

    final App app;

    private RestartRunnable(App app) {
            this.app = app;
    }

    RestartRunnable(App app, byte unused) {
            this(app);
    }

    @Override
    public final void run() {
            AppLogger.info("OM.App", "RESTARTING...");
            Process.killProcess(Process.myPid());
    }
}
