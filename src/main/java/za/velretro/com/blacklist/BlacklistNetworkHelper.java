/*
 * Keeps blacklist network entries in two SQLite files, blnwrk_a.db and blnwrk_b.db, chosen by a
 * setting: a query singleton opens the active file and an update singleton opens the other one. A
 * refill empties the update file and parses blacklist XML files into it through a BlacklistParser
 * built on that singleton. swapInstances then closes both singletons and flips the setting, so the
 * next getInstance reads the refilled file. checkDbUpgrade refills the active file in place when a
 * schema upgrade has emptied it. select matches ssid, action and filter in SQL and compares the
 * MAC in code.
 */
package za.velretro.com.blacklist;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.BlacklistParser;
import za.velretro.com.config.CachedNetwork;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;

public final class BlacklistNetworkHelper {
    /**
     * Row count cached across both instances. A value of 0 means not counted yet, so an empty
     * table is recounted on every getBLRecordCount call; swapInstances resets it to 0.
     */
    private static int blRecordCount = 0;
    /**
     * Last context given to any static entry point. The one-argument load passes this field, not
     * its own argument, to getBlacklistNetworkFile.
     */
    private static Context context;
    private static BlacklistNetworkHelper instance;
    /**
     * Set only by the two-argument load, which therefore must run before loadXml uses it.
     */
    private static Resources resources;
    private static BlacklistNetworkHelper updateInstance;
    private BlacklistDbHelper dbHelper;
    /**
     * Compiled on the first insert, reused with new bindings for each row, and released in close.
     */
    private SQLiteStatement insertStatement;
    private String[] queryColumns = {"ssid", "mac", "filterAction", "filter"};

    /**
     * When update is false this opens the active file, and when it is true it opens the other one.
     * Only the helper object is built here; SQLiteOpenHelper opens the file itself on the first
     * getReadableDatabase or getWritableDatabase call. If construction throws, dbHelper stays
     * null.
     */
    private BlacklistNetworkHelper(Context context, boolean update) {

        // two databases alternate: one is queried while the other is refilled
        String db;
        String updateDb;
        if (SettingsManager.getInstance(context).isUsingBlacklistDbA()) {
            db = "blnwrk_a.db";
            updateDb = "blnwrk_b.db";
        } else {
            db = "blnwrk_b.db";
            updateDb = "blnwrk_a.db";
        }

        AppLogger.i("OM.BlacklistNetworkHelper", String.format("query=%s update=%s", db, updateDb));

        String dbToOpen = (!update) ? db : updateDb;

        try {
            dbHelper = new BlacklistDbHelper(context, dbToOpen, null, 1);
        } catch (Exception e) {
            AppLogger.w("OM.BlacklistNetworkHelper", e.getMessage());
        }
    }

    /**
     * Reads the single column of a count(*) query. A result with no row, or any SQLiteException,
     * gives 0, which getBLRecordCount treats as not yet counted.
     */
    private int countRecords() {
        int count = 0;
        try {
            String selectAllCount = "count(*)";
            Cursor cursor = dbHelper.getReadableDatabase().query("blacklist_network",
                    new String[]{selectAllCount}, null, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }

                cursor.close();
            }

        } catch (SQLiteException sqle) {
            AppLogger.e("OM.BlacklistNetworkHelper", sqle.getMessage());
            count = 0;
        }
        return count;
    }

    /**
     * Turns null into an empty string, because SQLiteStatement.bindString throws on null.
     */
    private static String orEmpty(String string) {
        if (string == null) {
            return "";
        }
        return string;
    }

    /**
     * Skips a null stream and only logs a close failure, so it can run in finally blocks without
     * hiding the real outcome.
     */
    private static void closeStream(InputStream f) {
        if (f != null)
            try {
                f.close();
            } catch (IOException e) {
                AppLogger.e("OM.BlacklistNetworkHelper", "IOException: ", e.getMessage());
            }
    }

    /**
     * Looks the name up first as a raw resource and then as an xml resource, where getIdentifier
     * returning 0 means absent; otherwise it opens the file from the app assets. It then hands the
     * stream to the parser. Any exception, including a missing asset, is logged and swallowed.
     */
    private static void loadXml(String filename, BlacklistParser bp) {
        int xmlId = 0;
        InputStream inputStream = null;
        try {
            if (resources.getIdentifier("za.velretro.com:raw/" + filename, null, null) != 0) {
                xmlId = resources.getIdentifier("za.velretro.com:raw/" + filename, null, null);
            } else {
                if (resources.getIdentifier("za.velretro.com:xml/" + filename, null, null) != 0) {
                    xmlId = resources.getIdentifier("za.velretro.com:xml/" + filename, null, null);
                } else {
                    xmlId = 0;
                }
            }
            if (xmlId != 0) {
                inputStream = resources.openRawResource(xmlId);
            } else {
                if (resources.getAssets().open(filename) != null) {
                    inputStream = resources.getAssets().open(filename);
                } else if (!filename.equals("CMPolicy.XML")) {
                    loadXml("CMPolicy.XML", bp);
                }
            }
            bp.readXML(inputStream);
        } catch (Exception e) {
            AppLogger.e("OM.BlacklistNetworkHelper", "Exception:", e.getMessage());
        } finally {
            closeStream(inputStream);
        }
    }

    /**
     * Opens the active file once so SQLiteOpenHelper runs onCreate or onUpgrade as needed;
     * getReadableDatabase forces that open, and the count result is discarded. If the open went
     * through an upgrade, which drops the table, the helper is closed and the active file is
     * refilled in place by the stale-data load, which uses getInstance on the same file.
     */
    public static void checkDbUpgrade(Context ctx) {
        context = ctx;

        String db;
        String updateDb;
        if (SettingsManager.getInstance(ctx).isUsingBlacklistDbA()) {
            db = "blnwrk_a.db";
            updateDb = "blnwrk_b.db";
        } else {
            db = "blnwrk_b.db";
            updateDb = "blnwrk_a.db";
        }

        AppLogger.i("OM.BlacklistNetworkHelper", String.format("query=%s update=%s", db, updateDb));

        try {
            BlacklistDbHelper helper = new BlacklistDbHelper(ctx, db, null, 1);
            String selectAllCount = "count(*)";
            Cursor cursor = helper.getReadableDatabase().query("blacklist_network",
                    new String[]{selectAllCount}, null, null, null, null, null);
            cursor.close();
            // if a db upgrade occurred, reload data from xml profile/config file
            if (helper.isUpgraded()) {
                helper.close();
                loadBlacklistNetworkRecords(context, true);
            }
        } catch (SQLiteException sqle) {
            AppLogger.e("OM.BlacklistNetworkHelper", sqle.getMessage());
        }

    }

    /**
     * Lazily builds the query singleton over the file that is active at that moment, and returns
     * that same object until swapInstances clears it. Each call also replaces the shared context.
     */
    public static synchronized BlacklistNetworkHelper getInstance(Context context2) {
        if (instance == null) {
            instance = new BlacklistNetworkHelper(context2, false);
        }
        context = context2;
        return instance;
    }

    public static synchronized BlacklistNetworkHelper getUpdateInstance(Context context2) {
        if (updateInstance == null) {
            updateInstance = new BlacklistNetworkHelper(context2, true);
        }
        context = context2;
        return updateInstance;
    }

    /**
     * Refills the inactive file when the update config is valid: it empties the update instance's
     * table, then feeds each listed file to one parser bound to that instance. It returns false on
     * an invalid config, or at the first file that fails to open or parse, keeping the rows
     * already loaded from earlier files. getInstance sees the new rows only after swapInstances.
     */
    public static boolean loadBlacklistNetworkRecords(Context ctx) {
        boolean isOK = true;
        try {
            ArrayList<String> files = new ArrayList<String>();
            BlacklistParser blacklistParser;
            if (!ConfigManager.getUpdateInstance(ctx).isValid()) {
                AppLogger.e("OM.BlacklistNetworkHelper", "NO VALID PROFILE/CONFIG FOUND");
                isOK = false;
            } else {
                BlacklistNetworkHelper thiz = getUpdateInstance(ctx);
                // Clearing first stops rows from the previous load from surviving into this one.
                thiz.delete();
                blacklistParser = new BlacklistParser(thiz);
                ArrayList<String> blacklistFiles = BlacklistParser.getBlacklistNetworkFile(context, false);
                for (int n = 0; n < blacklistFiles.size(); n++) {
                    InputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream((String) blacklistFiles.get(n));
                        blacklistParser.readXML(inputStream);
                    } catch (Exception ex) {
                        AppLogger.e("OM.BlacklistNetworkHelper", ex.getMessage());
                        return false;
                    } finally {
                        closeStream(inputStream);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.e("OM.BlacklistNetworkHelper", e.getMessage());
            return false;
        }
        return isOK;
    }

    /**
     * With isStaleData false this delegates to the refill of the inactive file. With true it loads
     * into the active file through getInstance without deleting existing rows. When no blacklist
     * files are listed, it reads the bundled GlobalCMPolicy.xml through loadXml instead. A missing
     * or failing file makes it return false at once.
     */
    public static boolean loadBlacklistNetworkRecords(Context ctx, boolean isStaleData) {
        boolean isOK = true;
        context = ctx;
        resources = context.getResources();
        if (!isStaleData) {
            return loadBlacklistNetworkRecords(context);
        }
        try {
            ArrayList<String> files = new ArrayList<String>();
            BlacklistParser blacklistParser;
            if (!ConfigManager.getInstance(context).isValid()) {
                AppLogger.e("OM.BlacklistNetworkHelper", "NO VALID PROFILE/CONFIG FOUND");
                isOK = false;
            } else {
                BlacklistNetworkHelper thiz = getInstance(context);
                blacklistParser = new BlacklistParser(thiz);
                ArrayList<String> blacklistFiles = BlacklistParser.getBlacklistNetworkFile(context, true);
                if (blacklistFiles.size() > 0) {
                    for (int n = 0; n < blacklistFiles.size(); n++) {
                        InputStream f = null;
                        try {
                            f = new FileInputStream((String) blacklistFiles.get(n));
                            blacklistParser.readXML(f);
                        } catch (FileNotFoundException nf) {
                            AppLogger.e("OM.BlacklistNetworkHelper", String.format("XML file not found %s %s", blacklistFiles, nf.getMessage()));
                            return false;
                        } catch (Exception ex) {
                            AppLogger.e("OM.BlacklistNetworkHelper", String.format("Exception for file:", blacklistFiles, ex.getMessage()));
                            return false;
                        } finally {
                            closeStream(f);
                        }
                    }
                } else {
                    // load blacklist data from resource file GlobalCMPolicy.xml
                    loadXml("GlobalCMPolicy.xml", blacklistParser);
                }
            }
        } catch (Exception e) {
            AppLogger.e("OM.BlacklistNetworkHelper", e.getMessage());
            return false;
        }

        return isOK;

    }


    /**
     * Closes and drops both singletons, then flips the setting and resets the cached count.
     * Example: with A active and B just refilled, getInstance afterwards opens B and
     * getUpdateInstance opens A. Helper references taken before this call point at closed objects.
     */
    public static synchronized void swapInstances(Context context2) {
        if (instance != null) {
            instance.close();
        }
        if (updateInstance != null) {
            updateInstance.close();
        }
        instance = null;
        updateInstance = null;
        boolean isUsingA = true;
        if (SettingsManager.getInstance(context2).isUsingBlacklistDbA()) {
            isUsingA = false;
        }
        SettingsManager.getInstance(context2).setUsingBlacklistDbA(isUsingA);

        AppLogger.i("OM.BlacklistNetworkHelper", "swapInstances: isUsingBlNwrkDbA=" + SettingsManager.getInstance(context2).isUsingBlacklistDbA());

        blRecordCount = 0;
    }

    /**
     * Wraps this instance's writable database. Call it, then setTransactionSuccessful, then
     * endTransaction; SQLiteDatabase requires endTransaction to run every time. Inserts made in
     * between commit only if setTransactionSuccessful ran.
     */
    public final void beginTransaction() {
        this.dbHelper.getWritableDatabase().beginTransaction();
    }

    public final void close() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
        }
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }
    }

    /**
     * The vacuum after the delete returns the freed space to the file. Failures in either step are
     * only logged.
     */
    public final void delete() {
        try {
            dbHelper.getWritableDatabase().execSQL("delete from blacklist_network");
            dbHelper.getWritableDatabase().execSQL("vacuum");
        } catch (Exception e) {
            AppLogger.e("OM.BlacklistNetworkHelper", e.getMessage());
        }
    }

    public final void endTransaction() {
        this.dbHelper.getWritableDatabase().endTransaction();
    }

    /**
     * Because the cache is static, whichever instance counts first sets the value that both
     * instances return until swapInstances resets it.
     */
    public final int getBLRecordCount() {
        if (blRecordCount == 0) {
            blRecordCount = countRecords();
        }
        return blRecordCount;
    }

    /**
     * Returns false only on SQLiteException. The state argument fills the filter column, and null
     * values are stored as empty strings.
     */
    public final boolean insert(String ssid, String mac, String filterAction, String state) {
        boolean isOK = true;
        try {
            if (this.insertStatement == null) {
                this.insertStatement = dbHelper.getWritableDatabase().compileStatement(
                        "insert into blacklist_network (ssid, mac,filterAction, filter) values (?, ?, ?, ?)");
            }
            this.insertStatement.bindString(1, orEmpty(ssid));
            this.insertStatement.bindString(2, orEmpty(mac));
            this.insertStatement.bindString(3, orEmpty(filterAction));
            this.insertStatement.bindString(4, orEmpty(state));
            this.insertStatement.executeInsert();
        } catch (SQLiteException e) {
            AppLogger.e("OM.BlacklistNetworkHelper", e.getMessage());
            isOK = false;
        }
        return isOK;
    }


    /**
     * Fetches distinct rows matching ssid, filterAction and filter exactly, then walks them in
     * cursor order. It stops at the first row whose mac is a wildcard (any in any letter case, or
     * empty) or equals the given mac exactly. A wildcard gives the ssid with any; an exact match
     * gives the ssid with its mac. Example: rows with mac 00:11 and then any, queried with 00:22,
     * return any. Null means no match or an SQLiteException.
     */
    public final CachedNetwork select(String ssid, String mac, String filterAction, String state) {
        CachedNetwork cachedNw = null;

        try {
            Cursor cursor = null;

            // sqlEscapeString wraps each value in quotes and doubles any inner quotes, so the
            // values can be formatted straight into the where clause. mac is left out here and
            // compared in code.
            String selectQuery = String.format("ssid=%s AND filterAction=%s AND filter=%s", DatabaseUtils.sqlEscapeString(ssid),
                    DatabaseUtils.sqlEscapeString(filterAction), DatabaseUtils.sqlEscapeString(state));

            cursor = dbHelper.getReadableDatabase().query(true, "blacklist_network", this.queryColumns, selectQuery, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getString(1).equalsIgnoreCase("any") || StringUtils.isNullOrEmpty(cursor.getString(1))) {
                            cachedNw = new CachedNetwork(cursor.getString(0), "any");
                            break;
                        }

                        if (cursor.getString(1).equals(mac)) {
                            cachedNw = new CachedNetwork(cursor.getString(0), cursor.getString(1));
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLiteException sqle) {
            AppLogger.e("OM.BlacklistNetworkHelper", sqle.getMessage());
        }

        return cachedNw;
    }

    public final void setTransactionSuccessful() {
        this.dbHelper.getWritableDatabase().setTransactionSuccessful();
    }
}
