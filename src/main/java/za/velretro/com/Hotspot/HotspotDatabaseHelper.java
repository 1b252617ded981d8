/*
 * Opens an existing hotspots.db SQLite file straight from the app's databases directory for the
 * hotspot content provider. Version 2 is passed to the base helper, so when a file is opened
 * through the helper at an older version, onUpgrade drops both hotspot tables. openDataBase must
 * run before the held database is set; close releases that connection and then the helper's own.
 */
package za.velretro.com.Hotspot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.SettingsManager;

final class HotspotDatabaseHelper extends SQLiteOpenHelper {
    private String databasePath;
    private SQLiteDatabase database;
    final HotspotContentProvider provider;

    private HotspotDatabaseHelper(HotspotContentProvider hotspotContentProvider, Context context) {
        super(context, "hotspots.db", null, 2);    // Instantiates an open helper for the provider's SQLite data repository
        this.databasePath = "";
        this.provider = hotspotContentProvider;
    }

    /**
     * The byte argument is ignored; it only gives the package access to the private constructor.
     */
    HotspotDatabaseHelper(HotspotContentProvider hotspotContentProvider, Context context, byte is) {
        this(hotspotContentProvider, context);
    }

    @Override
	public synchronized void close() {
        // The connection from openDataBase is separate from any the base helper opens, and it
        // stays null when openDataBase found no file or was never called.
        if(database != null) {
            database.close();
        }
        super.close();
    }

    @Override
	public void onCreate(SQLiteDatabase db) {

    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

        AppLogger.info(HotspotContentProvider.TAG, "On Upgrade database");
        this.resetDatabase(db);
    }

    /**
     * Returns true only when the file exists and opening it read-write gives a non-null database;
     * a missing file returns false without creating anything.
     */
    public boolean openDataBase() {
        boolean isDBOpen = true;
        String tmpDatabaseFilename = "hotspots.db";
        databasePath = App.getContext().getApplicationInfo().dataDir + "/databases/";
        File databaseFile = new File(databasePath + tmpDatabaseFilename);
        if (databaseFile.exists()) {
            database = SQLiteDatabase.openDatabase(databasePath + tmpDatabaseFilename, null, SQLiteDatabase.OPEN_READWRITE);

            if(database == null)
                isDBOpen = false;
        } else {
            AppLogger.info(HotspotContentProvider.TAG, "Hotspot database doesn't exist!" );
            isDBOpen = false;

            // When the file is missing, the offline-data setting is switched off so it no longer
            // claims offline data is available.
            if(SettingsManager.getInstance(App.getContext()).isHotspotOfflineDataOn()) {
                AppLogger.info(HotspotContentProvider.TAG, "offline mode is ON, database disk image malformed could have happened! Turn it off.");
                SettingsManager.getInstance(App.getContext()).setHotspotOfflineDataOn(false);
            }
        }
        return isDBOpen;
    }

    /**
     * Only drops the hotspot and region-country tables; nothing here recreates them.
     */
    public void resetDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS HotspotsTbl");
        db.execSQL("DROP TABLE IF EXISTS RegionCountryTbl");
    }
}
