/*
 * A single SQLiteOpenHelper over whitelist.db. createDataBase opens it so the table gets made,
 * checkDataBase tests whether the file exists, and select reports whether an (ssid, mac) pair is
 * stored.
 */
package za.velretro.com.blacklist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.WhiteListEntry;

/**
 * The whitelist database: access points (ssid, numeric mac) known to give internet access.
 */
public final class WhiteListDatabase extends SQLiteOpenHelper {
    private static final String TAG = "OM.WhiteListDatabase";
    private static final String DB = "whitelist.db";
    private static WhiteListDatabase instance;
    /**
     * Kept only for the file lookup in checkDataBase; getInstance passes the application context.
     */
    private final Context context;

    private WhiteListDatabase(Context context) {
        super(context, DB, null, 1);
        this.context = context;
    }

    public static synchronized WhiteListDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WhiteListDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // No key or uniqueness is set, so a pair stored twice still reads as one entry.
        db.execSQL("create table whitelist (ssid text, mac integer)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists whitelist");
        onCreate(db);
    }

    /**
     * Creates the database file with its table if it is not there yet.
     */
    public final void createDataBase() {
        // Opening for writing makes the file and calls onCreate the first time.
        getWritableDatabase();
    }

    public final boolean checkDataBase() {
        // Looks at the file without opening it, so an empty table still gives true.
        return context.getDatabasePath(DB).exists();
    }

    public final WhiteListEntry select(String ssid, long mac) {
        WhiteListEntry entry = null;
        try {
            // The mac is matched as the decimal string of the long.
            Cursor cursor = getReadableDatabase().query("whitelist", new String[] { "ssid" }, "ssid=? AND mac=?",
                    new String[] { ssid, Long.toString(mac) }, null, null, null);
            if (cursor.moveToFirst()) {
                entry = new WhiteListEntry(ssid, mac);
            }
            cursor.close();
        } catch (SQLiteException e) {
            // An error returns null, the same as no match.
            AppLogger.e(TAG, e.getMessage());
        }
        return entry;
    }
}
