/*
 * Keeps the network records of the loaded directories in SQLite through two singleton stores, one
 * over the live database file and one over the update file, each with its own helper.
 * loadWifiRecords empties the chosen store and hands each directory file of the matching profile
 * folder to a DirectoryParser built on that store, with the per-directory settings set first.
 * swapInstances closes both stores and renames the update file over the live one, so the next
 * getInstance opens the refilled data. The reads (getRecordCount, select, querySsidSet) and
 * swapInstances share the class lock; delete, insert and the transaction methods do not take it.
 */
package za.velretro.com.blacklist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.AccessTrackedList;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.DirectoryParser;
import za.velretro.com.config.DirectoryRecord;
import za.velretro.com.config.EapConfig;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.config.WifiNetworkRecord;

/**
 * The network records of the loaded directories, in the wifi_network table of WifiNetworkHelper.
 * Like BlacklistNetworkHelper it keeps two databases: the live one is queried while the update one
 * is refilled from Profile_update; swapInstances makes the refilled one live.
 */
public final class RecordStore {
    private static final String TAG = "OM.RecordStore";
    private static final String DB = "wifinwrk.db";
    private static final String UPDATE_DB = "wifinwrk_update.db";
    private static final int DB_VERSION = 1;
    /**
     * Both singletons are set back to null by swapInstances, so the next getter builds a new
     * helper on whatever file then has that name.
     */
    private static RecordStore instance;
    private static RecordStore updateInstance;
    private final WifiNetworkHelper dbHelper;
    /**
     * Compiled on the first insert and reused for every later row of this store; close releases it
     * before the helper closes.
     */
    private SQLiteStatement insertStatement;

    /**
     * Private, so stores are made only by the two getters, one per database file name.
     */
    private RecordStore(Context context, String name) {
        dbHelper = new WifiNetworkHelper(context, name, null, DB_VERSION);
    }

    /**
     * Synchronized on the class, so two threads that ask at once share a single store.
     */
    public static synchronized RecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecordStore(context, DB);
        }
        return instance;
    }

    /**
     * Created on first use, like the live store, after which it is reused until swapInstances
     * drops it.
     */
    public static synchronized RecordStore getUpdateInstance(Context context) {
        if (updateInstance == null) {
            updateInstance = new RecordStore(context, UPDATE_DB);
        }
        return updateInstance;
    }

    /**
     * Refills the update database from the directory files of the update config.
     */
    public static boolean loadWifiRecords(Context context) {
        // The public entry refills only the update side; the live side is refilled here only
        // through checkDbUpgrade.
        return loadWifiRecords(context, false);
    }

    /**
     * With live true, refills the live database from the directory files of the live profile.
     */
    private static boolean loadWifiRecords(Context context, boolean live) {
        ConfigManager config = live ? ConfigManager.getInstance(context) : ConfigManager.getUpdateInstance(context);
        // An invalid config returns false before the database is touched, so the old rows stay.
        if (!config.isValid()) {
            AppLogger.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
            return false;
        }
        RecordStore store = live ? getInstance(context) : getUpdateInstance(context);
        // Emptied first, so rows from an earlier load never mix with the directories read now.
        store.delete();
        // "Profile" for live and "Profile_update" for update; both the directory files and the
        // Custom certificate folder are looked up under it.
        File profileDir = context.getDir(live ? "Profile" : "Profile_update", Context.MODE_PRIVATE);
        DirectoryParser parser = new DirectoryParser(store);
        parser.setCertificatePath(new File(profileDir, "Custom").getPath());
        for (Object entry : config.getDirectoryList()) {
            DirectoryRecord directory = (DirectoryRecord) entry;
            // One parser is reused for every directory, so its directory id and
            // forced-auto-connect setting are set again before each file is read.
            parser.setDirectoryId(directory.getDirectoryId());
            parser.setForcedAutoConnect(directory.getForcedAutoConnect());
            InputStream in = null;
            try {
                in = new FileInputStream(new File(profileDir, directory.getDirFileName()));
                parser.readXML(in);
            } catch (Exception e) {
                AppLogger.e(TAG, "loadWifiRecords: " + e.getMessage());
                return false;
            } finally {
                // Runs on both the success and the failure path, so the stream of each file is
                // closed before the next one is opened.
                ConfigManager.close(in);
            }
        }
        AppLogger.i(TAG, "loaded records: " + store.getRecordCount());
        return true;
    }

    /**
     * Closes both databases and moves the update database over the live one.
     */
    public static synchronized void swapInstances(Context context) {
        // Both helpers are closed before the file is renamed, so neither still has a database file
        // open during the move.
        if (instance != null) {
            instance.close();
        }
        if (updateInstance != null) {
            updateInstance.close();
        }
        // Cleared even when there is no update file, so the next getInstance reopens the live file
        // from scratch.
        instance = null;
        updateInstance = null;
        File live = context.getDatabasePath(DB);
        File update = context.getDatabasePath(UPDATE_DB);
        // With no update file the live database is left as it is; otherwise the live file is
        // deleted first so that renameTo has a free target.
        if (update.exists()) {
            context.deleteDatabase(DB);
            // A failed rename is only logged and the method still returns normally.
            if (!update.renameTo(live)) {
                AppLogger.e(TAG, "swapInstances: rename failed");
            }
        }
    }

    public static void logDbFileState(Context context) {
        AppLogger.i(TAG, String.format("%s exists=%s, %s exists=%s", DB, context.getDatabasePath(DB).exists(),
                UPDATE_DB, context.getDatabasePath(UPDATE_DB).exists()));
    }

    /**
     * Opens the live database; a schema upgrade empties it, and the records are then read again
     * from the live profile.
     */
    public static void checkDbUpgrade(Context context) {
        RecordStore store = getInstance(context);
        // The count query is what opens the database, so the helper's upgrade flag is read only
        // after this call.
        store.getRecordCount();
        if (store.dbHelper.isUpgraded()) {
            AppLogger.i(TAG, "database upgraded, reloading directories");
            // live true writes straight into the live database and the Profile folder rather than
            // the update pair.
            loadWifiRecords(context, true);
        }
    }

    /**
     * The reads hold the class lock that swapInstances closes the databases under, so a read that
     * another thread started is not cut off by the close.
     */
    public final int getRecordCount() {
        // Stays 0 when the query throws or returns no row.
        int count = 0;
        synchronized (RecordStore.class) {
            try {
                Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(*) from wifi_network", null);
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            } catch (SQLiteException e) {
                AppLogger.e(TAG, e.getMessage());
            }
        }
        return count;
    }

    /**
     * The records of one network (ssid with the directory security code), in priority order, or
     * null when the network is in no directory.
     */
    public final AccessTrackedList select(String ssid, String ipassSecurity) {
        // Created only when the first row arrives, so a network found in no directory yields null
        // rather than an empty list.
        AccessTrackedList list = null;
        synchronized (RecordStore.class) {
            try {
                // Rows match both ssid and security_mode and come back by ascending priority; the
                // column indices used below follow this array, e.g. 0 is priority and 7 is dir_id.
                Cursor cursor = dbHelper.getReadableDatabase().query("wifi_network", new String[] { "priority",
                        "ssid", "prefix", "suffix", "auth_method", "security_mode", "security_key", "dir_id",
                        "protocol", "outer_identity", "inner_identity", "ca_certificate", "forced_connect",
                        "use_gateway_returned_url", "post_connect_url", "inpr", "supportedprefixlist",
                        "supportedsuffixlist", "commonrateselector" }, "ssid=? AND security_mode=?",
                        new String[] { ssid, ipassSecurity }, null, null, "priority");
                while (cursor.moveToNext()) {
                    // The record takes ssid, prefix, suffix and auth_method, an empty string, then
                    // security_mode, security_key, the DIRECTORY source, the priority and dir_id.
                    WifiNetworkRecord record = new WifiNetworkRecord(cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), "", cursor.getString(5), cursor.getString(6),
                            IdentitySearchMode.DIRECTORY, cursor.getInt(0), cursor.getString(7));
                    // insert stores "" for a null protocol, so an empty protocol marks a record
                    // without EAP settings; EapConfig gets protocol, inner identity (index 10),
                    // outer identity (index 9) and CA certificate.
                    if (cursor.getString(8).length() > 0) {
                        record.setEapConfig(new EapConfig(cursor.getString(8), cursor.getString(10),
                                cursor.getString(9), cursor.getString(11)));
                    }
                    record.setForcedAutoConnect(cursor.getString(12));
                    record.setGatewayReturnedURLFlag(cursor.getString(13));
                    record.setLocalContentURL(cursor.getString(14));
                    record.setINPR(cursor.getString(15));
                    record.setSupportedPrefixList(cursor.getString(16));
                    record.setSupportedSuffixList(cursor.getString(17));
                    record.setCommonRateSelector(cursor.getString(18));
                    if (list == null) {
                        list = new AccessTrackedList();
                    }
                    list.add(record);
                }
                cursor.close();
            } catch (SQLiteException e) {
                AppLogger.e(TAG, e.getMessage());
            }
        }
        return list;
    }

    /**
     * Returns each SSID once; the set is empty when the table is empty or the query throws.
     */
    public final Set<String> querySsidSet() {
        Set<String> ssids = new HashSet<String>();
        synchronized (RecordStore.class) {
            try {
                Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select distinct ssid from wifi_network", null);
                while (cursor.moveToNext()) {
                    ssids.add(cursor.getString(0));
                }
                cursor.close();
            } catch (SQLiteException e) {
                AppLogger.e(TAG, e.getMessage());
            }
        }
        return ssids;
    }

    /**
     * Not under the class lock, and any error is only logged, so the caller goes on with whatever
     * rows remain.
     */
    public final void delete() {
        try {
            dbHelper.getWritableDatabase().execSQL("delete from wifi_network");
        } catch (Exception e) {
            AppLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * Meant to be used as begin, setTransactionSuccessful, endTransaction; on Android an end
     * without the success mark rolls the rows back.
     */
    public final void beginTransaction() throws IOException {
        dbHelper.getWritableDatabase().beginTransaction();
    }

    public final void setTransactionSuccessful() {
        dbHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public final void endTransaction() {
        dbHelper.getWritableDatabase().endTransaction();
    }

    /**
     * The compiled statement is released before the helper closes its database.
     */
    private void close() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
        dbHelper.close();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public final boolean insert(int priority, String ssid, String prefix, String suffix, String authMethod,
            String securityMode, String securityKey, String dirId, String protocol, String innerId, String outerId,
            String caCert, String forcedConnect, String gatewayUrlFlag, String localContentUrl, String inpr,
            String supportedPrefixes, String supportedSuffixes, String commonRateSelector) {
        try {
            // Compiled once per store; after swapInstances a new store compiles its own.
            if (insertStatement == null) {
                insertStatement = dbHelper.getWritableDatabase().compileStatement("insert into wifi_network"
                        + " (priority, ssid, prefix, suffix, auth_method, security_mode, security_key, dir_id,"
                        + " protocol, inner_identity, outer_identity, ca_certificate, forced_connect,"
                        + " use_gateway_returned_url, post_connect_url, inpr, supportedprefixlist,"
                        + " supportedsuffixlist, commonrateselector)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            }
            // Order matches columns 2 to 19 of the statement, with priority bound alone at 1; e.g.
            // ssid binds at 2 and commonRateSelector at 19, and innerId precedes outerId as
            // inner_identity precedes outer_identity.
            String[] values = { ssid, prefix, suffix, authMethod, securityMode, securityKey, dirId, protocol,
                    innerId, outerId, caCert, forcedConnect, gatewayUrlFlag, localContentUrl, inpr,
                    supportedPrefixes, supportedSuffixes, commonRateSelector };
            insertStatement.bindLong(1, priority);
            for (int i = 0; i < values.length; i++) {
                // Nulls are bound as "", so the columns never hold NULL, which select relies on
                // when it calls length() on the protocol.
                insertStatement.bindString(i + 2, orEmpty(values[i]));
            }
            insertStatement.executeInsert();
            return true;
        } catch (SQLiteException e) {
            // Only SQLite errors turn into false; other runtime exceptions reach the caller.
            AppLogger.e(TAG, e.getMessage());
            return false;
        }
    }
}
