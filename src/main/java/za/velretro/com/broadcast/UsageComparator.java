/*
 * Orders ProcessUsage entries by total bytes, largest first, for sorting the app list in
 * getModifiedAppUsage.
 */
package za.velretro.com.broadcast;

import java.util.Comparator;

final class UsageComparator implements Comparator {
    final UsageHelper usageHelper;

    UsageComparator(UsageHelper usageHelper) {
        this.usageHelper = usageHelper;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return compare((ProcessUsage) o1, (ProcessUsage) o2);
    }

    public final int compare(ProcessUsage a, ProcessUsage b) {
        long aBytes = a.getTotalBytes();
        long bBytes = b.getTotalBytes();
        // Comparing the longs directly avoids casting a long difference to int. For example, 5000
        // against 200 gives -1, so 5000 sorts first.
        return aBytes > bBytes ? -1 : (aBytes < bBytes ? 1 : 0);
    }
}
