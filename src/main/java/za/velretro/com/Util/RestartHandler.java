/*
 * Handler on the creating thread's Looper; restart posts a RestartRunnable, which kills this
 * process when the Looper runs it. The byte parameter only selects the package-visible
 * constructor.
 */
package za.velretro.com.Util;

import android.os.Handler;

final class RestartHandler extends Handler {

    final App app;

    private RestartHandler(App app) {
        this.app = app;
    }

    RestartHandler(App app, byte unused) {
        this(app);
    }

    public final void restart() {
        this.post(new RestartRunnable(this.app, ((byte)0)));
    }
}
