/*
 * Timer task that tells its owning AmIOnState an attempt timed out, triggering a retry or the
 * failure event.
 */
package za.velretro.com.conn.state2;

import java.util.TimerTask;

final class AmIOnTimeoutTask extends TimerTask {

    final AmIOnState owner;

    AmIOnTimeoutTask(AmIOnState owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.onAmIOnTimeout();
    }
}
