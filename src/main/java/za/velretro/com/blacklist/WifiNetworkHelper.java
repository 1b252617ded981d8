/*
 * Manages an SQLite database that holds one wifi_network table of network entries, using Android's
 * SQLiteOpenHelper. The framework calls onCreate when the database file is first created. It calls
 * onUpgrade when the stored version is lower than the one passed to the constructor. An upgrade
 * discards every stored row by dropping and recreating the table, and it records this in a flag
 * that callers read through isUpgraded.
 */
package za.velretro.com.blacklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import za.velretro.com.Util.AppLogger;

final class WifiNetworkHelper extends SQLiteOpenHelper {

   //************************************************************************
   // Private data
   //************************************************************************

   private boolean upgraded = false;

   //************************************************************************
   // Public implementation
   //************************************************************************

   public WifiNetworkHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
   }

   /**
    * This is only meaningful after the database has been opened through this helper, because
    * SQLiteOpenHelper runs onUpgrade lazily on the first getReadableDatabase or
    * getWritableDatabase call.
    */
   public final boolean isUpgraded() {
      return upgraded;
   }


   /**
    * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
    */

   @Override
   public final void onCreate(SQLiteDatabase db) {
      AppLogger.i("OM.WifiNetworkHelper", "onCreate");
      db.execSQL("create table wifi_network" +
                 " (id integer primary key autoincrement,  " +
                 "priority integer,  " +
                 "ssid text,  " +
                 "prefix text,  " +
                 "suffix text,  " +
                 "auth_method text,  " +
                 "security_mode text,  " +
                 "security_key text,  " +
                 "dir_id text,  " +
                 "protocol text,  " +
                 "outer_identity text,  " +
                 "inner_identity text,  " +
                 "ca_certificate text,  " +
                 "forced_connect text,  " +
                 "use_gateway_returned_url,  " +
                 "post_connect_url,  " +
                 "inpr text, supportedprefixlist text, " +
                 "supportedsuffixlist text, commonrateselector text)");
   }


   /**
    * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
    */

   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                               int newVersion) {
      AppLogger.i("OM.WifiNetworkHelper", String.format("onUpgrade from %d to %d",
                                             oldVersion, newVersion));
      // The table is dropped and then rebuilt with onCreate's schema, and no rows are carried
      // across, so every saved network is lost on any upward version change.
      db.execSQL("drop table wifi_network");
      onCreate(db);
      upgraded = true;
   }

}
