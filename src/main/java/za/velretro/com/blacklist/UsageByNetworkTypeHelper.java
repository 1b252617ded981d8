/*
 * Accumulates interval traffic for the Wi-Fi and mobile labels in two TrafficCounter objects and
 * stores their totals in a SQLite table. updateCounters feeds new readings to the counters.
 * handleTimeBoundary writes each counter's current bytes as a row for a date and then resets both.
 * The getNetworkUsage variants sum the stored rows of one type over a date range, and consolidate,
 * purge, delete, dumpDb and importDb maintain the table. The counter methods lock on the instance,
 * so a reading cannot land between the insert and the reset.
 */
package za.velretro.com.blacklist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.broadcast.DataUsage;
import za.velretro.com.Util.DateUtils;
import za.velretro.com.broadcast.NamedUsage;
import za.velretro.com.broadcast.TrafficCounter;

public final class UsageByNetworkTypeHelper {
    public static UsageByNetworkTypeHelper instance;
    /**
     * Interval counter for the Wi-Fi label, reset at every time boundary.
     */
    private final TrafficCounter mIntervalWifiCounter;
    /**
     * Interval counter for the mobile label, reset at every time boundary.
     */
    private final TrafficCounter mIntervalMdsCounter;
    /**
     * Cursor from the latest getNetworkUsage query. It stays open after a result is returned and
     * is closed at the start of the next query.
     */
    Cursor lastCursor;

    private final SQLiteOpenHelper dbHelper;

    private SQLiteStatement insertStatement;

    /**
     * The constructor is public, so instances besides the shared one from getInstance can exist,
     * each with its own counters.
     */
    public UsageByNetworkTypeHelper(Context context) {
        dbHelper = new UsageByNetworkTypeOpenHelper(context, "usage_by_network_type.db", null, 2);
        mIntervalWifiCounter = new TrafficCounter(TrafficCounter.wifiLabel,"media");
        mIntervalMdsCounter = new TrafficCounter(TrafficCounter.mdsLabel,"media");
    }

    /**
     * Writes rows even when both counts are zero, because filtering happens in insertCounters.
     * Returns false when the insert fails or a SQLiteException is caught.
     */
    private boolean insertRecord(String date, String type, long tx, long rx, String timestamp) {
        boolean rc = false;
        try {
            if (insertStatement == null)
                insertStatement = dbHelper.getWritableDatabase().compileStatement("insert into usage_by_network_type (date, type, bytes_tx, bytes_rx, ts) values (?,?,?,?,?)");
            insertStatement.bindString(1, date);
            insertStatement.bindString(2, type);
            insertStatement.bindLong(3, tx);
            insertStatement.bindLong(4, rx);
            insertStatement.bindString(5, timestamp);
            rc = (insertStatement.executeInsert() != -1);
            AppLogger.verbose("OM.UsageByNetworkTypeHelper", String.format("RECORDED: %s tx=%d rx=%d", type, tx, rx));
            if (!rc) AppLogger.error("OM.UsageByNetworkTypeHelper", "DB INSERT FAILED");
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByNetworkTypeHelper", e.getMessage());
        }
        return rc;
    }

    /**
     * Counters that are not above zero in either direction return false without touching the
     * database.
     */
    private boolean insertCounters(String date, String type, DataUsage counters) {
        boolean rc = false;
        // only insert non-0 rows
        if (counters.getBytesTx() > 0 || counters.getBytesRx() > 0) {
            rc = insertRecord(date, type, counters.getBytesTx(), counters.getBytesRx(), DateUtils.getCurrentTimeString());
        } else AppLogger.verbose("OM.UsageByNetworkTypeHelper", "insert: counters are zero, skipping db insert");
        return rc;
    }

    public static synchronized UsageByNetworkTypeHelper getInstance(Context context) {
        if (instance == null) instance = new UsageByNetworkTypeHelper(context);
        return instance;
    }

    public final void beginTransaction() {
        dbHelper.getWritableDatabase().beginTransaction();
    }

    /**
     * Inside a transaction, collapses rows dated before reference that are not yet CONSOLIDATED
     * into one CONSOLIDATED row per date and type, then deletes the originals. For example, two
     * Wi-Fi rows for the same date with tx 100 and 50 become one row with tx 150. The method
     * returns the number of groups.
     */
    public final int consolidate(String reference) {
        int rc = 0;
        AppLogger.info("OM.UsageByNetworkTypeHelper", String.format("consolidate: %s %d", reference, getRecordCount()));
        String[] fields = {"date", "type", "sum(bytes_tx)", "sum(bytes_rx)"};
        beginTransaction();
        try {
            String selection = String.format("date<'%s' and ts<>'%s'", new Object[]{reference, "CONSOLIDATED"});
            Cursor cursor = dbHelper.getReadableDatabase().query(true, "usage_by_network_type", fields, selection, null, "date, type", null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    insertRecord(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), "CONSOLIDATED");
                    rc++;
                }
                cursor.close();
                // The delete reuses the query's filter, whose ts condition spares the rows
                // inserted just above.
                int count = dbHelper.getWritableDatabase().delete("usage_by_network_type", selection, null);
                setTransactionSuccessful();
                AppLogger.info("OM.UsageByNetworkTypeHelper", String.format("consolidate: %d records consolidated to %d records", count, rc));
            }
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByNetworkTypeHelper", e.getMessage());
        }
        // This runs even after an exception. setTransactionSuccessful was not reached in that
        // case, so the inserts and the delete roll back.
        endTransaction();
        return rc;
    }

    public final void delete() {
        try {
            dbHelper.getWritableDatabase().execSQL("delete from usage_by_network_type");
            dbHelper.getWritableDatabase().execSQL("vacuum");
        } catch (Exception e) {
            AppLogger.error("OM.UsageByNetworkTypeHelper", e.getMessage());
        }
    }

    /**
     * Removes rows whose date sorts strictly before the given string, then vacuums.
     */
    public final void delete(String date) {
        try {
            String sql = String.format("delete from usage_by_network_type where date < '%s'", date);
            dbHelper.getWritableDatabase().execSQL(sql);
            dbHelper.getWritableDatabase().execSQL("vacuum");
        } catch (Exception e) {
            AppLogger.error("OM.UsageByNetworkTypeHelper", e.getMessage());
        }
    }

    /**
     * Overwrites usage_by_network.txt under StoragePaths.sdCardRoot with every row in date order
     * and returns the number written. The header's embedded newline adds a blank line after it.
     */
    public final int dumpDb() {
        int rc = 0;

        try {
            PrintWriter writer = new PrintWriter(new FileWriter(StoragePaths.sdCardRoot + "usage_by_network.txt" , false));

            writer.println("date,type,bytes_tx,bytes_rx,ts\n");

            String[] columns = {"date", "type", "bytes_tx", "bytes_rx", "ts"};
            Cursor cursor = dbHelper.getReadableDatabase().query("usage_by_network_type", columns, null, null, null, null, "date");
            rc = 0;
            while (cursor.moveToNext()) {
                // Byte counts are read as long so totals above the int range are written in full.
                String str = String.format("%s,%s,%d,%d,%s", cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4));
                writer.println(str);
                rc++;
            }
            cursor.close();
            writer.close();
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByNetworkTypeHelper", e.getMessage());
        }  catch (IOException e) {
            e.printStackTrace();
        }
        return rc;
    }

    public final void endTransaction() {
        dbHelper.getWritableDatabase().endTransaction();
    }

    /**
     * Sums tx and rx over the rows matching selection and wraps them with label. It returns null
     * when no row comes back or a SQLiteException is caught. The method is synchronized so that
     * concurrent calls cannot close or replace lastCursor while another call is reading it.
     */
    public final synchronized NamedUsage getNetworkUsage(String selection, String label) {
        try {
            String[] columns = {"sum(bytes_tx)", "sum(bytes_rx)"};
            AppLogger.info("OM.UsageByNetworkTypeHelper", "getNetworkUsage: " + selection);
            if (lastCursor != null && !lastCursor.isClosed()) lastCursor.close();
            lastCursor = dbHelper.getReadableDatabase().query(true, "usage_by_network_type", columns, selection, null, null, null, null, null);
            if (lastCursor != null) {
                if (lastCursor.moveToNext()) return new NamedUsage("usage", label, lastCursor.getLong(0), lastCursor.getLong(1));
                lastCursor.close();
            }
        } catch (SQLiteException e) {
            if (lastCursor != null) lastCursor.close();
            AppLogger.error("OM.UsageByNetworkTypeHelper", e.getMessage());
        }
        return null;
    }

    /**
     * When both dates are equal, only that date matches. Otherwise both ends are included, so from
     * D1 to D3 covers D1, D2 and D3.
     */
    public final NamedUsage getNetworkUsage(String from, String to, String networkType) {
        String selection;
        if (from.equals(to)) {
            selection = String.format("date='%s' and type='%s'", from, networkType);
        } else {
            selection = String.format("date>='%s' and date<='%s' and type='%s'", from, to, networkType);
        }
        return getNetworkUsage(selection, networkType);
    }

    /**
     * Excludes the start date and includes the end, so from D1 to D3 covers D2 and D3.
     */
    public final NamedUsage getNetworkUsageIncludeEndOnly(String from, String to, String networkType) {
        String selection = String.format("date>'%s' and date<='%s' and type='%s'", from, to, networkType);
        return getNetworkUsage(selection, networkType);
    }

    /**
     * Includes the start date and excludes the end, so from D1 to D3 covers D1 and D2.
     */
    public final NamedUsage getNetworkUsageIncludeStartOnly(String from, String to, String networkType) {
        String selection = String.format("date>='%s' and date<'%s' and type='%s'", from, to, networkType);
        return getNetworkUsage(selection, networkType);
    }

    public final int getRecordCount() {
        int rc = 0;
        try {
            String[] columns = {"count(*)"};
            Cursor cursor = dbHelper.getReadableDatabase().query("usage_by_network_type", columns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) rc = cursor.getInt(0);
                cursor.close();
            }
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByNetworkTypeHelper", e.getMessage());
        }
        return rc;
    }

    /**
     * A null date resets both counters without writing, which discards the interval's traffic.
     */
    public final void handleTimeBoundary(String date) {
        synchronized (this) {
            if (date != null) {
                insertCounters(date, TrafficCounter.wifiLabel, mIntervalWifiCounter);
                insertCounters(date, TrafficCounter.mdsLabel, mIntervalMdsCounter);
            }
            mIntervalWifiCounter.reset();
            mIntervalMdsCounter.reset();
        }
    }

    /**
     * Reads the file written by dumpDb in one transaction. Only the date, type and two byte counts
     * are kept, and ts becomes IMPORTED. The header line fails number parsing and is skipped.
     * count rises only when insertRecord reports success. Any other exception rolls back
     * everything imported so far.
     */
    public final int importDb() {
        beginTransaction();
        int count = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(StoragePaths.sdCardRoot + "usage_by_network.txt"));
            String fields[] = new String[4];
            String line;
            while((line = reader.readLine()) != null) {
                int i = 0;
                for (StringTokenizer tok = new StringTokenizer(line, ",\n"); tok.hasMoreTokens() && i < fields.length; i++) {
                    fields[i] = tok.nextToken();
                }
                if (i == fields.length) {
                    try {
                        // The byte fields are trimmed before parsing, so spaces around a number do
                        // not reject the line.
                        if (insertRecord(fields[0], fields[1], Long.parseLong(fields[2].trim()), Long.parseLong(fields[3].trim()), "IMPORTED")) count++;
                    } catch (NumberFormatException ex) {}
                }
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error("OM.UsageByNetworkTypeHelper", e.getMessage());
        }
        endTransaction();
        return count;
    }

    /**
     * Deletes rows dated before the string DateUtils builds from numDays, and logs the row counts
     * before and after.
     */
    public final void purge(int numDays) {
        int before = getRecordCount();
        delete(DateUtils.getDateString(numDays));
        int after = getRecordCount();
        AppLogger.info("OM.UsageByNetworkTypeHelper", String.format("purge: records before/after %d/%d", before, after));
    }

    /**
     * Passes the reading straight to the mobile counter, without the instance lock that
     * updateCounters takes.
     */
    public final void setLastMdsCounters(DataUsage mobileUsage) {
        mIntervalMdsCounter.setLastCounters(mobileUsage);
    }

    /**
     * Passes the reading straight to the Wi-Fi counter, without the instance lock that
     * updateCounters takes.
     */
    public final void setLastWifiCounters(DataUsage wifiUsage) {
        mIntervalWifiCounter.setLastCounters(wifiUsage);
    }

    public final void setTransactionSuccessful() {
        dbHelper.getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * A null argument leaves that network's counter unchanged. The lock is shared with
     * handleTimeBoundary.
     */
    public final void updateCounters(DataUsage wifiUsage, DataUsage mdsUsage) {
        synchronized (this) {
            if (wifiUsage != null) {
                mIntervalWifiCounter.updateCounters(wifiUsage);
                AppLogger.verbose("OM.UsageByNetworkTypeHelper", String.format("updateCounters: mIntervalWifiCounter tx=%d rx=%d", mIntervalWifiCounter.getBytesTx(), mIntervalWifiCounter.getBytesRx()));
            }
            if (mdsUsage != null) {
                mIntervalMdsCounter.updateCounters(mdsUsage);
                AppLogger.verbose("OM.UsageByNetworkTypeHelper", String.format("updateCounters: mIntervalMdsCounter tx=%d rx=%d", mIntervalMdsCounter.getBytesTx(), mIntervalMdsCounter.getBytesRx()));
            }
        }
    }
}
