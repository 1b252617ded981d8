/*
 * Answers whether a network, given by SSID and MAC, is blacklisted or needs manual login, keeping
 * an in-memory cache in front of BlacklistNetworkHelper. A lookup tries an exact SSID and MAC
 * entry, then a wildcard "any" entry for the SSID, and queries the helper only on a miss. Found
 * records are cached but misses are not, so a network absent from the store is queried on each
 * call. Every lookup may also purge entries that have sat idle for over an hour. getInstance
 * returns the single instance and also replaces the shared context used for store queries.
 */
package za.velretro.com.config;

import android.content.Context;

import java.util.Iterator;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.FormatUtil;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.blacklist.BlacklistNetworkHelper;

public final class BlacklistNetworkStore {

	public boolean isManualLoginNetwork(String ssid, String mac) {
		return checkCache(ssid, mac, AUTOCONNECT_AS_DISABLED, MANUAL_NETWORK_LOGIN);
	}

	public boolean isNetworkBlacklisted(String ssid, String mac) {
		return checkCache(ssid, mac, AUTOCONNECT_AS_DISABLED, BLACKLIST);
	}

	private static String buildKey(String ssid, String mac, String type) {

        mac = FormatUtil.convertToOMFormat(mac);
		// Keys take the form ssid:mac:type, so one network cached as BLACKLIST and as
		// MANUAL_NETWORK_LOGIN uses two entries. The action is not part of the key.
		return ssid + ":" + mac + ":" + type;
	}

	private boolean checkCache(String ssid, String mac, String action, String type) {

		boolean retVal = false;
		// A null or empty ssid returns false without querying the store, though the sweep below
		// still runs.
		if ((ssid != null) && (ssid.length() > 0) && (this.records != null)) {

			// check cache for existing record
			synchronized (this.records) {

                mac = FormatUtil.convertToOMFormat(mac);
				CachedNetwork cached = (CachedNetwork) this.records
						.get(buildKey(ssid, mac, type));
				if (cached == null) {
					cached = (CachedNetwork) this.records.get(buildKey(ssid,
							"any", type));
				}
				if (cached != null) {
					cached.updateAccessTime();
					retVal = true;
				} else {

					// record not cached and therefore not valid, that said,
					// check underlying store for a match
					cached = BlacklistNetworkHelper.getInstance(
							context).select(ssid, mac, action, type);
					if (cached != null) {

						// record found, update cache
						boolean any = false;
						// A stored record with no MAC, or with the MAC "any", applies to every
						// access point of that SSID. It is therefore cached under the wildcard key
						// that the second lookup above finds.
						if (StringUtils.isNullOrEmpty(cached.getMac())) {
							any = true;
						} else if (cached.getMac().equalsIgnoreCase("any")) {
							any = true;
						}

						// clone record accordingly
						CachedNetwork clone = new CachedNetwork(ssid,
								any ? "any" : mac);
						this.records.put(buildKey(ssid, any ? "any" : mac,
								type), clone);
						clone.updateAccessTime();
						retVal = true;
					}
				}
			}
		}

		// perform garbage collection with one hour interval
		long now = System.currentTimeMillis();
		// Garbage collection runs under the records lock and may run on any lookup, even one
		// with an empty ssid.
		synchronized (this.records) {
		// Both intervals are 60 * 60000 = 3,600,000 ms. An entry last read at time T is dropped by
		// the first sweep that runs after T plus one hour, and the next sweep waits another hour.
		if (((now - this.lastGcTime) > GARBAGE_COLLECTION_INTERVAL)) {

			this.lastGcTime = now;

			// iterate anmd remove expired records
			int count = 0;
			Iterator iter = this.records.values().iterator();
			while (iter.hasNext()) {
				CachedNetwork cached = (CachedNetwork) iter.next();
				if ((now - cached.getLastAccessTime()) > RECORD_LIFESPAN_PERIOD) {

					// remove record
					iter.remove();
					count++;
				}
			}
			AppLogger
					.info(
							TAG,
							String
									.format(
											"garbageCollect purged %d record, %d remaining in cache",
											new Object[] { count,
													this.records.size() }));
		}
		}
		return retVal;
	}

	public final static synchronized BlacklistNetworkStore getInstance(Context context1) {

		context = context1;
		if (instance == null) {
			instance = new BlacklistNetworkStore();
		}
		return instance;
	}

	private BlacklistNetworkStore() {

		// set current garbage cycle
		this.lastGcTime = System.currentTimeMillis();

		// initialize hashmap
		this.records = new CacheMap();
	}

	public final void clearCache() {
		synchronized (this.records) {
			this.records.clear();
		}
	}

	/**
	 * Always throws, so the single instance cannot be duplicated.
	 */
	@Override
	public final BlacklistNetworkStore clone()
			throws CloneNotSupportedException {
		throw new CloneNotSupportedException(
				"Cannot clone BlacklistNetworkStore object");
	}

	// constants
	final public static String MANUAL_NETWORK_LOGIN = "ManualNetworkLogin";

	final public static String BLACKLIST = "BlackList";

	final public static String AUTOCONNECT_AS_DISABLED = "DoNotShowAsiPass";

	private static BlacklistNetworkStore instance = null;

	private static Context context = null;

	private static String TAG = "OM.BlacklistNetworkStore";

	final private static long GARBAGE_COLLECTION_INTERVAL = 60 * 60000;

	final private static long RECORD_LIFESPAN_PERIOD = 60 * 60000;

	// fields
	private long lastGcTime;

	private CacheMap records;
}
