/*
 * A single SQLiteOpenHelper over connection_history.db. recordRecentConnection writes one record
 * with its connected flag, and the query methods read rows back newest first into
 * ConnectionHistoryRecord objects through readRecords. purge, clear and dumpDb trim, empty or
 * export the table. Each SQLite error is logged and turned into false, an empty list or a partial
 * count instead of being thrown.
 */
package za.velretro.com.blacklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.config.ConnectionHistoryRecord;

/**
 * Connection history: one row per connection result and access point. connected is 1 for the
 * access point the client joined and 0 for the other access points of the same network.
 */
public final class ConnectionDatabase extends SQLiteOpenHelper {
    private static final String TAG = "OM.ConnectionDatabase";
    private static ConnectionDatabase instance;
    /**
     * readRecords and dumpDb read these columns by position, so this order must match their
     * indexes 0 to 9; id and connected are left out.
     */
    private static final String[] COLUMNS = { "ssid", "bssid", "status", "status_code", "connect_mode", "dir_id",
            "rtn_status", "requires_auth", "exclusive", "time_stamp" };

    private ConnectionDatabase(Context context) {
        super(context, "connection_history.db", null, 1);
    }

    public static synchronized ConnectionDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the helper does not hold the caller's activity.
            instance = new ConnectionDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table connection_history (id integer primary key autoincrement, ssid text, bssid text,"
                + " status integer, status_code integer, connect_mode integer, dir_id text, rtn_status integer,"
                + " requires_auth integer, exclusive integer, time_stamp text, connected integer)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored row instead of moving it to the new version.
        db.execSQL("drop table if exists connection_history");
        onCreate(db);
    }

    public final boolean recordRecentConnection(ConnectionHistoryRecord record, int connected) {
        ContentValues values = new ContentValues();
        values.put("ssid", record.getSsid());
        values.put("bssid", record.getBssid());
        values.put("status", record.getConnectionStatus());
        values.put("status_code", record.getConnectionStatusCode());
        values.put("connect_mode", record.getConnect_mode());
        values.put("dir_id", record.getDirId());
        values.put("rtn_status", record.getRtnStatus());
        values.put("requires_auth", record.getRequreAuth());
        // Stored as 1 or 0 and read back by comparing with 1.
        values.put("exclusive", record.isExclusive() ? 1 : 0);
        values.put("time_stamp", record.getTimeStamp());
        values.put("connected", connected);
        try {
            // A -1 from insert, or an SQLiteException, gives false.
            return getWritableDatabase().insert("connection_history", null, values) != -1;
        } catch (SQLiteException e) {
            AppLogger.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * The history of one access point, newest first, from rows whose connected flag is at least
     * the one given (0 gives every row).
     */
    public final List<ConnectionHistoryRecord> getClientHistory(String ssid, String bssid, int connected) {
        List<ConnectionHistoryRecord> list = new ArrayList<ConnectionHistoryRecord>();
        try {
            // Selection values are passed as strings; ordering by id descending puts the newest
            // row first because ids grow with each insert.
            Cursor cursor = getReadableDatabase().query("connection_history", COLUMNS, "ssid=? AND bssid=? AND connected>=?",
                    new String[] { ssid, bssid, Integer.toString(connected) }, null, null, "id desc");
            readRecords(cursor, list);
        } catch (SQLiteException e) {
            AppLogger.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * Reads and closes the cursor, so a caller must not use it afterwards; the column indexes
     * follow COLUMNS.
     */
    private static void readRecords(Cursor cursor, List<ConnectionHistoryRecord> list) {
        while (cursor.moveToNext()) {
            ConnectionHistoryRecord record = new ConnectionHistoryRecord();
            record.setSsid(cursor.getString(0));
            record.setBssid(cursor.getString(1));
            record.setConnectionStatus(cursor.getInt(2));
            record.setConnectionStatusCode(cursor.getInt(3));
            record.setConnect_mode(cursor.getInt(4));
            record.setDirId(cursor.getString(5));
            record.setRtnStatus(cursor.getInt(6));
            record.setRequreAuth(cursor.getInt(7));
            record.setExclusive(cursor.getInt(8) == 1);
            record.setTimeStamp(cursor.getString(9));
            list.add(record);
        }
        cursor.close();
    }

    /** The access points the client joined, newest first (the usage screen's recent connections). */
    public final List<ConnectionHistoryRecord> getRecentConnections() {
        List<ConnectionHistoryRecord> list = new ArrayList<ConnectionHistoryRecord>();
        try {
            // Rows recorded with connected 0 never appear here, only in getClientHistory when it
            // is called with 0.
            readRecords(getReadableDatabase().query("connection_history", COLUMNS, "connected=1", null, null, null,
                    "id desc"), list);
        } catch (SQLiteException e) {
            AppLogger.e(TAG, e.getMessage());
        }
        return list;
    }

    /** Keeps the newest rows, at most maxRows of them. */
    public final void purge(int maxRows) {
        try {
            // The subquery keeps the maxRows highest ids, which are the newest. With ids 1 to 120
            // and maxRows 100, ids 1 to 20 are deleted, and maxRows 0 empties the table.
            getWritableDatabase().execSQL("delete from connection_history where id not in"
                    + " (select id from connection_history order by id desc limit ?)", new Object[] { maxRows });
        } catch (SQLiteException e) {
            AppLogger.e(TAG, e.getMessage());
        }
    }

    public final void clear() {
        try {
            // Deletes all rows but keeps the table, and AUTOINCREMENT goes on counting from the
            // last id used.
            getWritableDatabase().delete("connection_history", null, null);
        } catch (SQLiteException e) {
            AppLogger.e(TAG, e.getMessage());
        }
    }

    /** Writes every row to connection_history.txt on the SD card; returns the number of rows. */
    public final int dumpDb() {
        int rows = 0;
        try {
            // The file is overwritten each time; sdCardRoot is joined without a separator, so it
            // must end with one.
            PrintWriter writer = new PrintWriter(new FileWriter(StoragePaths.sdCardRoot + "connection_history.txt", false));
            // The header names the same ten columns as COLUMNS; connected is not exported.
            writer.println("ssid,bssid,status,status_code,connect_mode,dir_id,rtn_status,requires_auth,exclusive,time_stamp");
            Cursor cursor = getReadableDatabase().query("connection_history", COLUMNS, null, null, null, null, "id");
            while (cursor.moveToNext()) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < COLUMNS.length; i++) {
                    // Each value is read as text, and a null column prints as null.
                    line.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                writer.println(line);
                // Counts data lines only, not the header; on an error the count reached so far is
                // returned.
                rows++;
            }
            cursor.close();
            writer.close();
        } catch (SQLiteException | IOException e) {
            AppLogger.e(TAG, e.getMessage());
        }
        return rows;
    }
}
