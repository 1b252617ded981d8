/*
 * Keeps a map from SSID to NetworkEntry and uses it to decide which scanned networks may be
 * auto-connected. Each scan feeds the dwell timers of every listed network, then maintenance runs
 * over all entries and purges those unseen for longer than purgeMillis. Connection outcomes change
 * an entry's rank, and rankNetwork copies that rank onto a WiFiNetwork. isAutoConnectable combines
 * dwell time with the network's own flags, the credentials state and, in forced mode, the
 * directory record's forced flag. An SSID seen for the first time gets an entry with rank 3.
 */
package za.velretro.com.conn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.DirectoryRecord;
import za.velretro.com.conn.wlan.WiFiNetwork;

final class NetworkHistory {

    private int strongRssiThreshold;
    /**
     * Keyed by SSID string, so networks sharing an SSID share one entry.
     */
    private HashMap entries;
    private int rssiThreshold;
    private long dwellMillis;
    private long forcedDwellMillis;
    private long purgeMillis;
    private long suspendMillis;

    final AutoConnectManager connectionManager;

    /**
     * Argument order differs from field order: purge comes before suspend, and the normal rssi and
     * dwell come before the strong rssi and forced dwell.
     */
    public NetworkHistory(final AutoConnectManager connectionManager, final long purgetThresholdMillis, final long suspendThresholdMillis, final int rssiThreshold, final long dwellThresholdMillis, final int strongRssiThreshold, final long forcedDwellThresholdMillis) {
        this.connectionManager = connectionManager;
        this.entries = new HashMap();

        this.rssiThreshold = rssiThreshold;
        this.dwellMillis = dwellThresholdMillis;
        this.strongRssiThreshold = strongRssiThreshold;
        this.forcedDwellMillis = forcedDwellThresholdMillis;

        this.purgeMillis = purgetThresholdMillis;
        this.suspendMillis = suspendThresholdMillis;
    }

    /**
     * Creates and stores an entry on a miss, so lookups from isAutoConnectable and rankNetwork
     * also add SSIDs to the history.
     */
    private NetworkEntry getEntry(final String networkname) {
        NetworkEntry entry = (NetworkEntry) this.entries.get(networkname);

        if (entry == null) {
            entry = new NetworkEntry(this.connectionManager, networkname, 3);
            this.entries.put(networkname, entry);
        }
        return entry;
    }

    public final void flush() {
        AppLogger.info(AutoConnectManager.logTag, "flushing NetworkInfo cache");
        this.entries.clear();
    }

    public final boolean isAutoConnectable(final WiFiNetwork network, final boolean forced) {
        final DirectoryRecord rec = ConfigManager.getInstance(this.connectionManager.context).getDirectoryRecord(network.getDirID());
        // An unknown directory ID gives a null record, which counts as not
        // forced-auto-connectable.
        final boolean forcedAutoConnectableDir = rec == null ? false : rec.getForcedAutoConnect();

        final NetworkEntry entry = this.getEntry(network.ssid);
        final boolean dwell;
        // Forced mode checks the strong-signal timer against forcedDwellMillis; otherwise the
        // normal timer is checked against dwellMillis.
        if (forced) {
            dwell = entry.isDwelling(this.forcedDwellMillis, forced);
        } else {
            dwell = entry.isDwelling(this.dwellMillis, forced);
        }

        // In forced mode the directory record must also allow forced auto-connect
        boolean forcedAutoConnectable = false;

        if (forced) {
            // Networks that need credentials pass only once credentialsSet is true.
            if (dwell && network.isAutoConnectable() && (!network.requiresCredentials() || this.connectionManager.credentialsSet) && forcedAutoConnectableDir) {
                forcedAutoConnectable = true;
            } else {
                forcedAutoConnectable = false;
            }
        } else {
            forcedAutoConnectable = dwell && network.isAutoConnectable() && (!network.requiresCredentials() || this.connectionManager.credentialsSet);
        }

        AppLogger.verbose(AutoConnectManager.logTag, String.format("eval: %s %s isDwelling=%s AutoConnectable=%s sig=%d requiresAuth=%s forcedAC=%s DirForcedAC=%s",
            forcedAutoConnectable, network.ssid, dwell, network.isAutoConnectable(), network.signal, network.requiresAuthentication(), forced, forcedAutoConnectableDir));

        return forcedAutoConnectable;
    }

    public final void onScanResultAvailable(final List networks) {
        final long curTimeMs = System.currentTimeMillis();
        for (final WiFiNetwork network : (List<WiFiNetwork>) networks) {
            // Signal must be strictly above the threshold: with a threshold of -80, a signal of
            // -80 stops the timer. Duplicate SSIDs in one scan hit the same entry at the same
            // time, adding a gap of 0, but a weaker later copy stops a timer that a stronger
            // earlier copy kept running.
            this.getEntry(network.ssid).onScanResultAvailable(curTimeMs, network.signal > this.rssiThreshold, network.signal > this.strongRssiThreshold);
        }

        // Runs over every entry after the scan with the same curTimeMs, so entries missing from
        // this scan have their timers restarted.
        final Iterator it = this.entries.values().iterator();
        while (it.hasNext()) {
            final NetworkEntry entry = (NetworkEntry) it.next();
            if (entry.doMaintenance(curTimeMs, this.suspendMillis, this.purgeMillis)) {
                AppLogger.info(AutoConnectManager.logTag, "purging " + entry.ssid);
                // Removing through the iterator avoids ConcurrentModificationException while
                // deleting during the loop.
                it.remove();
            }
        }
    }

    public final void rankNetwork(final WiFiNetwork network) {
        final NetworkEntry entry = this.getEntry(network.ssid);
        // A network never seen before gets rank 3 here.
        network.setRank(entry.rank);
    }

    public final void recordConnectionEvent(final WiFiNetwork network, final ConnectionEventType event) {
        // Checked before getEntry so that an undefined SSID never creates an entry.
        if (!network.ssidDefined()) {
            AppLogger.warn(AutoConnectManager.logTag, "recordConnectionEvent: ssid not defined");
            return;
        }

        final NetworkEntry entry = this.getEntry(network.ssid);
        // NONE and any type not listed leave the rank unchanged; the outcome is still logged.
        if (event != ConnectionEventType.NONE) {
            if (event == ConnectionEventType.PROMOTE) {
                entry.promote();
            } else if (event == ConnectionEventType.DEMOTE) {
                entry.demote();
            } else if (event == ConnectionEventType.SUSPEND) {
                entry.suspend();
            } else if (event == ConnectionEventType.DISABLE) {
                entry.disable();
            }
        }
        AppLogger.info(AutoConnectManager.logTag, "Network:  " + network.ssid
            + " Action:  " + event.toString()
            + " New Rank:  " + entry.rank);
    }

    @Override
    public final String toString() {
        // 512 is only the initial capacity; the buffer grows as entries are appended.
        final StringBuffer sb = new StringBuffer(512);
        sb.append("### AutoConnectMgr history" + "\n");
        final Iterator it = this.entries.values().iterator();
        while (it.hasNext()) {
            sb.append(((NetworkEntry) it.next()).toString() + "\n");
        }
        return sb.toString();
    }
}
