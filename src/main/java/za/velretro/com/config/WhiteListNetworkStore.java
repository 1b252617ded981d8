/*
 * Answers whether an SSID and MAC pair is whitelisted, using an in-memory cache backed by the
 * whitelist database. A lookup first checks the cache with a key built from the SSID and the MAC
 * parsed to a number. On a miss it queries the database only when the settings report it copied
 * and the database check passes, and it caches any hit. Every lookup ends with garbage collection,
 * which runs at most once every two hours and drops entries idle for longer than that. One shared
 * instance is handed out, and it uses whichever Context was last passed to getInstance.
 */
package za.velretro.com.config;

import android.content.Context;

import java.math.BigInteger;
import java.util.Iterator;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.blacklist.WhiteListDatabase;

public final class WhiteListNetworkStore
{
	private static WhiteListNetworkStore instance;
    private static String TAG = "OM.WhiteListNetworkStore";
    /**
     * Overwritten on every getInstance call, even after the instance exists, so settings and
     * database calls use the latest Context.
     */
    private static Context context;
    /**
     * Set at construction, so the first purge can run no sooner than two hours after the instance
     * is created.
     */
    private long lastGcTime = System.currentTimeMillis();

    /**
     * Strips colons and reads the rest as hex, so "0a:0b" becomes "0a0b", which is 2571. Null or
     * empty input gives 0, and non-hex text makes BigInteger throw NumberFormatException.
     */
    private static long parseMac(final String mac)
    {
        if (StringUtils.isNullOrEmpty(mac))
        {
            return 0;
        }
        final String [] parts = mac.split(":");
        StringBuilder macStr = new StringBuilder(parts [0]);
        for (int i = 1; i < parts.length; i++)
        {
            macStr.append(parts[i]);
        }
        
        BigInteger bi = new BigInteger(macStr.toString(), 16);
        return bi.longValue();
    }

    /**
     * Example: SSID "Home" with MAC 2571 gives the key "Home:2571".
     */
    private static String buildKey(final String ssid, final long mac)
    {
        return ssid + ':' + mac;
    }

    private void garbageCollect()
    {
        // 2 hours
        final long gcCutof = 2*60*60*1000;

        final long curTime = System.currentTimeMillis();
        // The same 7,200,000 ms cutoff serves as both the purge interval and the idle limit.
        if (curTime - lastGcTime > gcCutof)
        {
            lastGcTime = curTime;
            int removeCount = 0;
            Iterator <WhiteListEntry>itr = entries.values().iterator();
            while (itr.hasNext())
            {
                WhiteListEntry entry = itr.next();
                if (curTime - entry.getLastAccessTime() > gcCutof)
                {
                    // Removes through the iterator, so the loop can keep walking the values.
                    itr.remove();
                    removeCount++;
                }
            }
            AppLogger.info(TAG, String.format("garbageCollect purged %d record, " + "%d remaining in cache", 
                    removeCount, entries.size()));
        }
    }
    private EntryMap entries = new EntryMap ();

    private WhiteListNetworkStore()
    {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized WhiteListNetworkStore getInstance(Context cxt)
    {
    	context = cxt;
    	if (instance == null)
    	{
    		instance = new WhiteListNetworkStore();
    	}
    	return instance;
    }

    /**
     * Always throws, so the single instance cannot be copied through clone.
     */
    @Override
    public final WhiteListNetworkStore clone() throws CloneNotSupportedException
    {
    	throw new CloneNotSupportedException("Cannot clone whitelistNetworkStore object");
    }

    public final boolean isNetworkWhiteListed(final String ssid, final String mac)
    {
    	AppLogger.debug(TAG, "the value of is whitelistcopied is "+SettingsManager.getInstance(context).isWhiteListDbCopied());
        // A null or empty SSID is never whitelisted, whatever the MAC is; garbage collection still
        // runs.
        if (ssid == null || ssid.length() == 0)
        {
            garbageCollect();
            return false;
        }

        boolean result = false;
        // Normalises the MAC format: "0A:0B" and "0a0b" both give 2571 and therefore the same key.
        long macLong = parseMac(mac);
        if (entries != null)
        {
            // The cache read and the database fill both run under the map's lock, so two callers
            // cannot insert the same key twice.
            synchronized (entries)
            {
                WhiteListEntry entry = entries.get(buildKey(ssid, macLong));
                if (entry != null)
                {
                    // A hit refreshes the access time, which keeps often-checked networks from
                    // being purged.
                    entry.updateAccessTime();
                    result = true;
                }
                else if (SettingsManager.getInstance(context).isWhiteListDbCopied() && WhiteListDatabase.getInstance(context).checkDataBase())
                {
                	// Reached only when the database is reported copied and checkDataBase passes;
                	// otherwise a cache miss means the network is not whitelisted.
                	WhiteListEntry databaseVal = WhiteListDatabase.getInstance(context).select(ssid, macLong);
                	if (databaseVal != null)
                	{
	                    // The cached entry is built from the lookup arguments, and the database
	                    // row only signals a match.
	                    entry = new WhiteListEntry(ssid, macLong);
	                    entries.put(buildKey(ssid, macLong), entry);
	                    entry.updateAccessTime();
	                    result = true;
                	}
                }
            }

        }
        
        // Runs after every lookup but purges at most once every two hours.
        garbageCollect();
        return result;
    }
}
