/*
 * Stores per-app byte traffic in a SQLite table and keeps two in-memory maps of per-app counters
 * keyed by ProcessUsage.getKey(). updateCounters stores each sample's latest counters.
 * handleTimeBoundary closes an interval: recordUsage writes the difference between the latest and
 * the interval-start counters, then the start map is rebuilt from the given list and latest
 * counters for apps missing from it are dropped. consolidate, purge, delete, dumpDb and importDb
 * maintain the stored rows by merging old rows into per-day totals, trimming by date, or copying
 * the table to and from a comma-separated text file. The counter methods lock on the shared
 * instance, and transactions run through the begin, setSuccessful and end wrappers.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.Util.DateUtils;
import za.velretro.com.broadcast.ProcessUsage;

public final class UsageByAppHelper {
    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    public static UsageByAppHelper instance;

    private SQLiteOpenHelper dbHelper;

    /**
     * Latest counters per app key. Entries are copies made by updateCounters, whose byte counts
     * are then overwritten in place by later samples.
     */
    private HashMap usageCounters = new HashMap();
    /**
     * Counters at the start of the current interval, keyed like usageCounters. This stays null
     * until the first handleTimeBoundary, and while it is null no interval row can be written.
     */
    private HashMap startCounters;

    /**
     * Compiled on the first insert and reused after that; each call rebinds all seven parameters
     * before executing.
     */
    private SQLiteStatement insertStatement;

    private UsageByAppHelper(Context context) {
        // Version 2 with the open helper's onUpgrade means a database with an older version loses
        // its rows when it is opened.
        this.dbHelper = new UsageByAppOpenHelper(context, "usage_by_app.db", null, 2);
    }

    /**
     * Returns true without writing anything when both Tx and Rx are zero. It returns false only
     * when executeInsert reports -1 or a SQLiteException is caught, so the caller never sees the
     * exception.
     */
    private boolean insertRecord(String Date, String App, String Package, long Pid, long Tx, long Rx, String Ts) {
        boolean rc = true;
        try {
            if (insertStatement == null)
                insertStatement = dbHelper.getWritableDatabase().compileStatement("insert into usage_by_app (date, app, package, pid, bytes_tx, bytes_rx, ts) values (?,?,?,?,?,?,?)");
            insertStatement.bindString(1, Date);
            insertStatement.bindString(2, App);
            insertStatement.bindString(3, Package);
            insertStatement.bindLong(4, Pid);
            insertStatement.bindLong(5, Tx);
            insertStatement.bindLong(6, Rx);
            insertStatement.bindString(7, Ts);
            // Rows with zero bytes in both directions are skipped, and rc stays true for them.
            if (Tx != 0 || Rx != 0) {
                rc = (insertStatement.executeInsert() != -1);
                AppLogger.verbose("OM.UsageByAppHelper", String.format("RECORDED: %s:%d %s tx=%d rx=%d", App, Pid, Date, Tx, Rx));
                if (!rc) AppLogger.error("OM.UsageByAppHelper", "DB INSERT FAILED");
            }
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByAppHelper", e.getMessage());
            rc = false;
        }
        return rc;
    }

    public static synchronized UsageByAppHelper getInstance(Context context) {
        if (instance == null) instance = new UsageByAppHelper(context);
        return instance;
    }

    public final void beginTransaction() {
        dbHelper.getWritableDatabase().beginTransaction();
    }

    /**
     * Inside one transaction, sums the rows dated before reference that are not yet marked
     * CONSOLIDATED, grouped by date, app and package. It inserts one CONSOLIDATED row per group
     * and then deletes the source rows. For example, three rows for one app on an earlier date
     * with tx 10, 20 and 30 become one row with tx 60. pid is not grouped, so the stored pid comes
     * from one row of the group. The method returns the number of groups.
     */
    public final int consolidate(String reference) {
        int rc = 0;
        AppLogger.info("OM.UsageByAppHelper", String.format("consolidate: %s %d", reference, getRecordCount()));
        String[] fields = {"date", "app", "package", "pid", "sum(bytes_tx)", "sum(bytes_rx)"};
        boolean inTransaction = false;
        try {
            beginTransaction();
            inTransaction = true;
            // The query and the delete use this same filter. Its ts condition keeps the
            // CONSOLIDATED rows just inserted out of the delete. The dates are compared as text,
            // so they must sort as strings in date order.
            String selection = String.format("date<'%s' and ts<>'%s'", new Object[]{reference, "CONSOLIDATED"});
            Cursor cursor = dbHelper.getReadableDatabase().query(true, "usage_by_app", fields, selection, null, "date, app, package", null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    insertRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4), cursor.getLong(5), "CONSOLIDATED");
                    rc++;
                }
                cursor.close();
            }
            int i = dbHelper.getWritableDatabase().delete("usage_by_app", selection, null);
            setTransactionSuccessful();
            AppLogger.info("OM.UsageByAppHelper", String.format("consolidate: %d records consolidated to %d records", i, rc));
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByAppHelper", e.getMessage());
        } finally {
            // Ends only a transaction that actually began. Without setTransactionSuccessful, which
            // is skipped when an exception occurs, the inserts and the delete are rolled back
            // together.
            if (inTransaction) endTransaction();
        }
        return rc;
    }

    /**
     * Removes every row, then vacuums to shrink the database file. Failures are logged, not
     * thrown.
     */
    public final void delete() {
        try {
            dbHelper.getWritableDatabase().execSQL("delete from usage_by_app");
            dbHelper.getWritableDatabase().execSQL("vacuum");
        } catch (Exception e) {
            AppLogger.error("OM.UsageByAppHelper", e.getMessage());
        }
    }

    /**
     * Removes rows whose date sorts strictly before the given string, then vacuums.
     */
    public final void delete(String date) {
        try {
            String sql = String.format("delete from usage_by_app where date < '%s'", new Object[]{date});
            dbHelper.getWritableDatabase().execSQL(sql);
            dbHelper.getWritableDatabase().execSQL("vacuum");
        } catch (Exception e) {
            AppLogger.error("OM.UsageByAppHelper", e.getMessage());
        }
    }

    /**
     * Overwrites usage_by_app.txt under StoragePaths.sdCardRoot with every row in date order and
     * returns the number of rows written. The header println already contains a newline, so a
     * blank line follows the header. If an exception is caught, the count written so far is
     * returned.
     */
    public final int dumpDb() {
        int rc = 0;
        try {
            PrintWriter printwriter = new PrintWriter(new FileWriter(StoragePaths.sdCardRoot + "usage_by_app.txt" , false));
            printwriter.println("date,app,package,pid,bytes_tx,bytes_rx,ts\n");
            String[] columns = {"date", "app", "package", "pid", "bytes_tx", "bytes_rx", "ts"};
            Cursor cursor = dbHelper.getReadableDatabase().query("usage_by_app", columns, null, null, null, null, "date");
            rc = 0;
            while (cursor.moveToNext()) {
                printwriter.println(String.format("%s,%s,%s,%d,%d,%d,%s", new Object[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), Integer.valueOf(cursor.getInt(3)), Long.valueOf(cursor.getLong(4)), Long.valueOf(cursor.getLong(5)), cursor.getString(6)}));
                rc++;
            }
            cursor.close();
            printwriter.close();
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByAppHelper", e.getMessage());
        }  catch (IOException e) {
            e.printStackTrace();
        }
        return rc;
    }

    public final void endTransaction() {
        dbHelper.getWritableDatabase().endTransaction();
    }

    /**
     * Sums traffic per app over the inclusive date range and orders apps by combined tx plus rx,
     * highest first. Because only app is grouped, the date, package and pid in each result come
     * from one row of that app's group. An error yields an empty list.
     */
    public final ArrayList getAppUsage(String from, String to) {
        String[] columns = {"date", "app", "package", "pid", "sum(bytes_tx)", "sum(bytes_rx)", "sum(bytes_tx+bytes_rx)"};
        ArrayList list = new ArrayList<>();
        try {
            String selection = String.format("date>='%s' and date<='%s'", new Object[]{from, to});
            AppLogger.info("OM.UsageByAppHelper", "getAppUsage: " + selection);
            // The combined sum column is selected but not read back. It serves only the order
            // clause.
            Cursor cursor = dbHelper.getReadableDatabase().query(true, "usage_by_app", columns, selection, null, "app", null, "sum(bytes_tx+bytes_rx) desc", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String date = cursor.getString(0);
                    String app = cursor.getString(1);
                    String packageName = cursor.getString(2);
                    int pid = cursor.getInt(3);
                    long tx = cursor.getLong(4);
                    long rx = cursor.getLong(5);
                    list.add(new ProcessUsage(date, app, packageName, pid, tx, rx));
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByAppHelper", e.getMessage());
        }
        return list;
    }

    public final int getRecordCount() {
        int rc = 0;
        try {
            String[] columns = {"count(*)"};
            Cursor cursor = dbHelper.getReadableDatabase().query("usage_by_app", columns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) rc = cursor.getInt(0);
                cursor.close();
            }
        } catch (SQLiteException e) {
            AppLogger.error("OM.UsageByAppHelper", e.getMessage());
        }
        return rc;
    }

    /**
     * Closes the current interval. If a start map exists and timestamp is non-null, recordUsage
     * stores each app's deltas under timestamp. topNApps then becomes the new start map, so an app
     * listed with tx 5000 starts its next interval from 5000.
     */
    public final void handleTimeBoundary(String timestamp, ArrayList topNApps) {
        synchronized (this) {
            if (startCounters != null && timestamp != null) recordUsage(timestamp);

            AppLogger.verbose("OM.UsageByAppHelper", "=== handleTimeBoundary ===");
            startCounters = new HashMap();
            Iterator i = topNApps.iterator();
            while (i.hasNext()) {
                ProcessUsage startCounter = (ProcessUsage)i.next();
                String key = startCounter.getKey();
                startCounters.put(key, startCounter);
                AppLogger.verbose("OM.UsageByAppHelper", "new start: " + startCounter.toString());
            }

            if (usageCounters.values() != null) {
                Iterator iterator = usageCounters.values().iterator();
                ProcessUsage counter;
                while (iterator.hasNext()) {
                    counter = (ProcessUsage)iterator.next();
                    String key = counter.getKey();
                    // Latest counters for apps absent from the new list are dropped. A later
                    // updateCounters re-adds them if they appear again.
                    if (startCounters.containsKey(key) != true) {
                        AppLogger.verbose("OM.UsageByAppHelper", "purging: " + counter.toString());
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Reads the file written by dumpDb inside one transaction. Each line is split on commas and
     * only the first seven tokens are used. Blank lines and lines with fewer tokens are skipped.
     * The header line fails to parse its pid and is dropped by the empty catch. count rises for
     * each line whose numbers parse, whatever insertRecord returns. Any other exception rolls back
     * every imported row.
     */
    public final int importDb() {
        int count = 0;
        beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(StoragePaths.sdCardRoot + "usage_by_app.txt"));
            String fields[] = new String[7];
            String line;
            while((line = reader.readLine()) != null) {
                int i = 0;
                for (StringTokenizer tok = new StringTokenizer(line, ",\n"); tok.hasMoreTokens() && i < fields.length; i++) {
                    fields[i] = tok.nextToken();
                }

                if (i == fields.length) {
                    try {
                        insertRecord(fields[0], fields[1], fields[2], Long.parseLong(fields[3]), Long.parseLong(fields[4]), Long.parseLong(fields[5]), fields[6]);
                        count++;
                    } catch (NumberFormatException ex) {}
                }
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error("OM.UsageByAppHelper", e.getMessage());
        }
        endTransaction();
        return count;
    }

    /**
     * Deletes rows dated before the string DateUtils builds from minimum, and logs the row counts
     * before and after.
     */
    public final void purge(int minimum) {
        int before = getRecordCount();
        delete(DateUtils.getDateString(minimum));
        int after = getRecordCount();
        AppLogger.info("OM.UsageByAppHelper", String.format("purge: records before/after %d/%d", new Object[]{Integer.valueOf(before), Integer.valueOf(after)}));
    }

    /**
     * For each latest counter that has a start counter, writes latest minus start for both
     * directions. For example, a start tx of 1000 and a latest tx of 1500 store tx 500.
     * startCounters must be non-null whenever usageCounters has entries. It always returns true.
     */
    public final boolean recordUsage(String date) {
        AppLogger.verbose("OM.UsageByAppHelper", "== recordUsage ==");
        synchronized (this) {
            if (usageCounters.values() != null) {
                Iterator i = usageCounters.values().iterator();
                ProcessUsage usage;
                ProcessUsage startUsage;
                while (i.hasNext()) {
                    usage = (ProcessUsage)i.next();
                    startUsage = (ProcessUsage)startCounters.get(usage.getKey());
                    if (startUsage != null) {
                        long tx = usage.getBytesTx() - startUsage.getBytesTx();
                        long rx = usage.getBytesRx() - startUsage.getBytesRx();
                        // A negative delta, meaning the latest counter is below its start, is
                        // logged and not stored.
                        if (tx >= 0 && rx >= 0) {
                            // The app name, package and pid come from the latest counter, and ts
                            // is the current time.
                            insertRecord(date, usage.getAppName(), usage.getPackageName(), usage.getPid(), tx, rx, DateUtils.getCurrentTimeString());
                        } else AppLogger.warn("OM.UsageByAppHelper", String.format("ignoring negative values lastTx=%d lastRx%d startTx=%d startRx=%d", new Object[]{usage.getBytesTx(), usage.getBytesRx(), startUsage.getBytesTx(), startUsage.getBytesRx()}));
                    }
                }
            }

        }
        return true;
    }

    public final void setTransactionSuccessful() {
        dbHelper.getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Merges a sample into the maps. An app seen for the first time gets a copied entry in
     * usageCounters. An app already present keeps its entry, and only that entry's tx and rx are
     * overwritten. Returns true.
     */
    public final boolean updateCounters(ArrayList topNApps) {
        synchronized (this) {
            Iterator i = topNApps.iterator();
            while (i.hasNext()) {
                ProcessUsage counter = (ProcessUsage)i.next();
                String key = counter.getKey();
                ProcessUsage usage = (ProcessUsage) usageCounters.get(key);
                // When an interval is open and an app has no start entry, its first sample becomes
                // its start. Its first recorded delta therefore counts from this sample.
                if (startCounters != null && startCounters.get(key) == null) {
                    startCounters.put(key, new ProcessUsage(counter));
                    AppLogger.verbose("OM.UsageByAppHelper", "recordUsage (new start): " + counter.toString());
                }
                if (usage == null) {
                    usageCounters.put(key, new ProcessUsage(counter));
                    AppLogger.verbose("OM.UsageByAppHelper", "recordUsage (new): " + counter.toString());
                } else {
                    usage.setBytesTx(counter.getBytesTx());
                    usage.setBytesRx(counter.getBytesRx());
                    AppLogger.verbose("OM.UsageByAppHelper", "recordUsage (existing): " + usage.toString());
                }
            }
        }
        return true;
    }
}
