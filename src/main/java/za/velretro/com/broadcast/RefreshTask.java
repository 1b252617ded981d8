/*
 * Lets getData run the helper's full refreshData on a separate SafeThread.
 */
package za.velretro.com.broadcast;

final class RefreshTask implements Runnable {
    final UsageHelper usageHelper;

    RefreshTask(UsageHelper usageHelper) {
        this.usageHelper = usageHelper;
    }

    @Override
    public final void run() {
        usageHelper.refreshData();
    }
}
