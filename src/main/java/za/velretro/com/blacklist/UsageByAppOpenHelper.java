/*
 * Creates and versions the SQLite table that holds the per-app traffic rows of UsageByAppHelper.
 */
package za.velretro.com.blacklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class UsageByAppOpenHelper extends SQLiteOpenHelper {
    public UsageByAppOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The only key is the autoincrement id. date and ts are text, so the helper's date filters
        // compare strings.
        db.execSQL("create table usage_by_app (id integer primary key autoincrement, "
                + " date text, "
                + " app text, "
                + " package text, "
                + " pid integer, "
                + " bytes_tx integer, "
                + " bytes_rx integer, "
                + " ts text)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all stored rows and recreates the table empty.
        db.execSQL("drop table usage_by_app");
        this.onCreate(db);
    }
}
