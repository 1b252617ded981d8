/*
 * setParameters loads the cap, warn flag, stored bytes and start day, and zeroes the private
 * mobile counter. setLastCounters gives that counter its OS baseline. Each process call then adds
 * the growth since the last snapshot before it checks the thresholds. WarningState objects hold
 * one once-only flag per threshold slot; setParameters leaves those flags as they are, and only
 * resetWarnings clears them.
 */
package za.velretro.com.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import za.velretro.com.R;

/**
 * Tracks mobile data used in the current billing period against the user's cap and warns once
 * per billing period at each threshold (80% and 100% of the cap).
 */
public final class UsageCapMonitor {

    /**
     * These must stay in ascending order, because process walks down from the highest slot and
     * marks every lower one.
     */
    private static final int[] WARNING_PERCENTS = {80, 100};
    private static final int NOTIFICATION_ID = 0x5ca9;

    final Context context;
    private final WarningState[] warnings;
    private final TrafficCounter mdsCounter = new TrafficCounter(TrafficCounter.mdsLabel, "cap");
    private boolean warn;
    private long cap;
    private long usedBytes;
    private int startDate;

    public UsageCapMonitor(Context context) {
        this.context = context;
        this.warnings = new WarningState[WARNING_PERCENTS.length];
        for (int slot = 0; slot < WARNING_PERCENTS.length; slot++) {
            this.warnings[slot] = new WarningState(this, slot);
        }
    }

    /** usedBytes: mobile bytes already stored for this billing period; counting goes on from here. */
    public final synchronized void setParameters(boolean warn, long capBytes, long usedBytes, int startDate) {
        this.warn = warn;
        this.cap = capBytes;
        this.usedBytes = usedBytes;
        this.startDate = startDate;
        this.mdsCounter.reset();
    }

    public final void setLastCounters(DataUsage usage) {
        this.mdsCounter.setLastCounters(usage);
    }

    public final synchronized void process(DataUsage usage) {
        this.mdsCounter.updateCounters(usage);
        // The counter is updated before this check, so bytes keep counting even while warnings are
        // off or no cap is set.
        if (!this.warn || this.cap <= 0) {
            return;
        }
        long used = this.usedBytes + this.mdsCounter.getBytesTx() + this.mdsCounter.getBytesRx();
        for (int slot = WARNING_PERCENTS.length - 1; slot >= 0; slot--) {
            // The check uses integers with no division. With a cap of 1,000,000,000 and
            // 850,000,000 used, 85e9 falls short of 100e9 but reaches 80e9, so slot 0 fires.
            if (used * 100 >= this.cap * WARNING_PERCENTS[slot]) {
                if (!this.warnings[slot].warned) {
                    // Reaching a threshold also covers the lower ones, so one notice is shown.
                    for (int lower = 0; lower <= slot; lower++) {
                        this.warnings[lower].setWarned(true);
                    }
                    showWarning(WARNING_PERCENTS[slot]);
                }
                // Only the highest threshold reached is looked at; once a higher slot matches, the
                // lower slots are never checked.
                return;
            }
        }
    }

    private void showWarning(int percent) {
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification notification = new Notification.Builder(this.context)
                .setSmallIcon(R.drawable.launcher_icon)
                .setContentTitle(this.context.getString(R.string.usage_cap_warning_title))
                .setContentText(this.context.getString(R.string.usage_cap_warning_text, percent))
                .setAutoCancel(true)
                .build();
        // The ID is fixed, so a later warning replaces the earlier notice.
        manager.notify(NOTIFICATION_ID, notification);
    }

    public final void resetWarnings() {
        for (WarningState warning : this.warnings) {
            warning.setWarned(false);
        }
    }

    public final boolean getWarn() {
        return this.warn;
    }

    public final long getCap() {
        return this.cap;
    }

    public final int getStartDate() {
        return this.startDate;
    }
}
