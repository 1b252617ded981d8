package za.velretro.com.blacklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ConnectionHistoryRecord;

/**
 * Connection history: one row per connection result and access point. connected is 1 for the
 * access point the client joined and 0 for the other access points of the same network.
 */
public final class ConnectionDatabase extends SQLiteOpenHelper {
    private static final String TAG = "OM.ConnectionDatabase";
    private static ConnectionDatabase instance;

    private ConnectionDatabase(Context context) {
        super(context, "connection_history.db", null, 1);
    }

    public static synchronized ConnectionDatabase getInstance(Context context) {
        if (instance == null) {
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
        values.put("exclusive", record.isExclusive() ? 1 : 0);
        values.put("time_stamp", record.getTimeStamp());
        values.put("connected", connected);
        try {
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
            Cursor cursor = getReadableDatabase().query("connection_history", new String[] { "ssid", "bssid",
                    "status", "status_code", "connect_mode", "dir_id", "rtn_status", "requires_auth", "exclusive",
                    "time_stamp" }, "ssid=? AND bssid=? AND connected>=?",
                    new String[] { ssid, bssid, Integer.toString(connected) }, null, null, "id desc");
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
        } catch (SQLiteException e) {
            AppLogger.e(TAG, e.getMessage());
        }
        return list;
    }
}
