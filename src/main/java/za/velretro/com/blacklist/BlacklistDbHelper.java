/*
 * Opens a SQLite database whose single table, blacklist_network, holds ssid, mac, filterAction and
 * filter text rows, and creates that table on first open. When SQLiteOpenHelper reports an older
 * stored version, the table is dropped and recreated empty, and a flag records that its rows are
 * gone.
 */
package za.velretro.com.blacklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import za.velretro.com.Util.AppLogger;

final class BlacklistDbHelper extends SQLiteOpenHelper {

    /**
     * Set only by onUpgrade and never cleared, so it stays true for the life of this helper
     * object.
     */
    private boolean upgraded = false;

    public BlacklistDbHelper(Context context2, String dbName, SQLiteDatabase.CursorFactory factory, int numVersion) {
        super(context2, dbName, factory, numVersion);
    }

    public final boolean isUpgraded() {
        return this.upgraded;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppLogger.i("OM.BlacklistNetworkHelper", "onCreate");

        db.execSQL("create table blacklist_network (id integer primary key autoincrement,  ssid text,  mac text,  filterAction text,  filter text)");

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.i("OM.BlacklistNetworkHelper",
                String.format("onUpgrade from %d to %d", new Object[]{Integer.valueOf(oldVersion), Integer.valueOf(newVersion)}));
        // delete all records
        String sqlDrop = "drop table blacklist_network";
        db.execSQL(sqlDrop);
        // recreate table
        this.onCreate(db);
        this.upgraded = true;
    }

}
