package za.velretro.com.config;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;

import za.velretro.com.blacklist.RecordStore;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.Util.AppLogger;

/**
 * Process-wide singleton caching record lists by "ssid:encryption". It falls back to the
 * RecordStore, then to a default record, and evicts entries idle for more than two hours.
 */
public final class IpassNwListStore {
    static String TAG = "OM.IPASSNwListStore";

    private static IpassNwListStore instance = null;
    private static Context context = null;

    private final IpassRecordMap cache;

    private long lastGarbageCollectTime = System.currentTimeMillis();

    /*
     * For IPASS location functionality
     */
    String latitude;
    String longitude;

    /**
     * For example, ssid "Home" with key "2" gives "Home:2". An ssid that contains ':' could map to
     * the same key as a different pair.
     */
    private static String cacheKey(String newSsid, String key) {
        return newSsid + ":" + key;
    }

    /**
     * @param context
     * @return the shared IpassNwListStore
     */
    public static synchronized IpassNwListStore getInstance(Context context) {
        // The context is replaced on every call, even when the instance already exists. Later
        // lookups use the most recently passed context.
        IpassNwListStore.context = context;
        if (instance == null) {
            AppLogger.i(TAG, "new instance");
            instance = new IpassNwListStore();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private IpassNwListStore() {
        cache = new IpassRecordMap();
    }

    public void clearCache() {
        synchronized(cache) {
            cache.clear();
        }
    }

    /**
     * Get list of records matching a particular ssid and key.  If no match is found
     * in the record store, a default record is returned.  Either way, an entry
     * matching the requested ssid and key is cached to help speed up future lookups.
     */
    public AccessTrackedList getNetworkRecord(String newSsid, String newKey) {
        // The Android encryption name is converted to the iPass form before lookup, so the cache
        // key, the store query and the default record all use the same key.
        final String key = WiFiNetwork.android2ipassWifiEncryption(newKey);
        AccessTrackedList returnList = null;

        //
        // first check the cache for a matching entry
        //
        if(cache != null) {
            synchronized(cache) {
                returnList = cache.get(cacheKey(newSsid, key));

                //
                // if found, mark its last access time to now
                //
                if(returnList != null) {
                   returnList.updateAccessTime();
                }
            }
        }

        if(returnList == null) {
            // if we didn't find one, query the record store
            returnList = RecordStore.getInstance(context).select(newSsid, key);

            // if we still don't have one, create a default entry
            if(returnList == null) {
                returnList = new AccessTrackedList();
                // The default record has priority 1000, empty identity fields and an UNKNOWN
                // source. It is cached like a real result, so later calls for this pair skip the
                // store until the entry is evicted.
                returnList.add(new WifiNetworkRecord(newSsid, "", "", "", "", key, "",
                       IdentitySearchMode.UNKNOWN, 1000, ""));
            }

            // in either case, cache the entry to reduce future lookups
            synchronized(cache) {
                cache.put(cacheKey(newSsid, key), returnList);
            }
        }

        //
        // check the exclusives prefs to see if there's a match
        // if so, (re)set its exclusive flag to true.
        //
        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(context);
        if(appPrefs.foundInExclusivesPref(newSsid)) {
            AppLogger.e(TAG, "foundInExclusivesPref ssid = ",newSsid);
            // Only sets the flag, never clears it. An ssid removed from the exclusives stays
            // exclusive in a cached list until that entry is evicted.
            returnList.setExclusive(true);
        }

        //
        // get rid of any cache entries that haven't been accessed in two hours
        //
        final long currentTime = System.currentTimeMillis();

        // 7200000 ms is two hours. A purge runs at most once every two hours, and only when a
        // lookup triggers it.
        synchronized(cache) {
        if((currentTime - lastGarbageCollectTime) > 7200000L) {
            lastGarbageCollectTime = currentTime;

            Iterator<AccessTrackedList> iter = cache.values().iterator();
            int purgeCount = 0;
            while(iter.hasNext()) {
                long lastAccessTime = iter.next().getLastAccessTime();
                if((currentTime - lastAccessTime) > 7200000L) {
                    iter.remove();
                    ++purgeCount;
                }
            }
            AppLogger.i(TAG, String.format("garbageCollect purged %d record, %d remaining in cache",
                    purgeCount,cache.size()));
        }
        }

        return returnList;
    }

    public void initialize() {

        registerLocationListener();
    }

    /**
     * Receives location updates
     */

    private IpassLocationListener locationListener = new IpassLocationListener(this);

    public void registerLocationListener() {

        EventCenter.getInstance().subscribe(OMLocationEvent.class, locationListener);
    }

    /**
     * To String
     * @return String
     */
    public String toString() {
        final StringBuffer buf = new StringBuffer(200);
        Set<String> keys = cache.keySet();

        buf.append("### IpassNwList Cache\n");

        synchronized(cache) {
        for (String key : keys) {
            buf.append(key);
            buf.append(String.format(":%d ", cache.get(key).size()));
        }
        }

        return buf.append("\n").toString();
    }
}
