/*
 * An ArrayList expected to hold WifiNetworkRecord entries, plus an exclusive flag and the
 * wall-clock time of its last access. Callers set that time with updateAccessTime.
 */
package za.velretro.com.config;

import java.util.ArrayList;
import java.util.ListIterator;

public final class AccessTrackedList extends ArrayList
{
    boolean exclusive = false;
    long lastAccessTime;

    @Override
    public final AccessTrackedList clone()
    {
        // The copy keeps lastAccessTime but not exclusive, so it always starts non-exclusive. Null
        // elements are dropped and each record is replaced by the result of its own clone(). Any
        // element that is not a WifiNetworkRecord throws ClassCastException.
        AccessTrackedList list = new AccessTrackedList();
        list.lastAccessTime = lastAccessTime;
        ListIterator iterator = listIterator();
        if (iterator != null)
        {
            while (iterator.hasNext())
            {
                WifiNetworkRecord record = (WifiNetworkRecord)iterator.next();
                if (record != null)
                {
                    list.add(record.clone());
                }
            }
        }
        return list;
    }

    public final long getLastAccessTime()
    {
        return lastAccessTime;
    }

    public final boolean isExclusive()
    {
        return exclusive;
    }

    public final void setExclusive(boolean mode)
    {
        exclusive = mode;
    }

    public final void updateAccessTime()
    {
        lastAccessTime = System.currentTimeMillis();
    }
}
