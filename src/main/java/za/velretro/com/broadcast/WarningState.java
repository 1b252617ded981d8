/*
 * Keeps the warned flag for one numbered slot of a cap monitor. The flag is loaded from
 * preferences at construction and written back by setWarned.
 */
package za.velretro.com.broadcast;

import za.velretro.com.config.ApplicationPrefs;

final class WarningState {

    public boolean warned;
    public int slot;
    final UsageCapMonitor capTracker;

    public WarningState(final UsageCapMonitor capTracker, int slot) {
        this.capTracker = capTracker;
        this.slot = slot;
        warned = ApplicationPrefs.getInstance(capTracker.context).getWarned(slot);
    }

    public final void setWarned(boolean warned) {
        this.warned = warned;
        // The field and the stored preference are updated together, so a later WarningState for
        // the same slot starts from this value.
        ApplicationPrefs.getInstance(capTracker.context).setWarned(slot, warned);
    }
}
