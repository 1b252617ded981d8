/*
 * Handler bound to the looper of the thread that constructs it, which queues activation
 * bookkeeping tasks there. It posts deactivation, activation-failure tracking, activation
 * completion and database configuration swaps, each as a task built with this handler. deactivate
 * posts only when getAppActivatedState() is nonzero. restart is not posted and runs on the
 * caller's thread.
 */
package za.velretro.com.Update;

import android.os.Handler;

import za.velretro.com.Util.App;

final class UpdateHandler extends Handler {
    final ProvisionManager owner;

    private UpdateHandler(ProvisionManager owner2) {
        this.owner = owner2;
    }

    UpdateHandler(ProvisionManager owner2, byte b) {
        this(owner2);
    }

    public final void deactivate() {
        if (this.owner.appState.getAppActivatedState() != 0) {
            post(new DeactivationTask(this, (byte) 0));
        }
    }

    public final void recordActivationError() {
        post(new ActivationFailureTracker(this, (byte) 0));
    }

    public final void recordActivationEvent(boolean recordAttempt) {
        post(new ActivationCompletion(this, recordAttempt));
    }

    /**
     * Requires App.getContext() to return an App instance, otherwise the cast throws.
     */
    public final void restart() {
        ((App) App.getContext()).restart();
    }

    public final void swapDbConfig(boolean fields, boolean repeatableChanges) {
        post(new DbSwapTask(this, fields, repeatableChanges));
    }
}
