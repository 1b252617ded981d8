/*
 * Creates and versions the SQLite table that holds the network-type traffic rows of
 * UsageByNetworkTypeHelper.
 */
package za.velretro.com.blacklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class UsageByNetworkTypeOpenHelper extends SQLiteOpenHelper {
    public UsageByNetworkTypeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // type holds the network label written by the helper. date is text, so range queries
        // compare strings.
        db.execSQL("create table usage_by_network_type (id integer primary key autoincrement, "
                + " date text, "
                + " type text, "
                + " bytes_tx integer, "
                + " bytes_rx integer, "
                + " ts text)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all stored rows and recreates the table empty.
        db.execSQL("drop table usage_by_network_type");
        this.onCreate(db);
    }
}
