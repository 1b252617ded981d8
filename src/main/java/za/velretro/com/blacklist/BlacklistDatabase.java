/*
 * A single SQLiteOpenHelper over falsepositive.db that stores and edits rows keyed by ssid and
 * bssid. Its transaction calls pass straight to the writable database, so a caller can group
 * several edits. Every method opens the database when it is called.
 */
package za.velretro.com.blacklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The false-positive network table: one row per network that answered the internet check but
 * failed the login, with the day it was stored, the days to keep it and where it was seen. Cursor
 * columns are 0 id, 1 ssid, 2 bssid, 3 date (dd-MMM-yy), 4 days to keep, 5 latitude, 6 longitude.
 */
public final class BlacklistDatabase extends SQLiteOpenHelper {
	private static final String TABLE = "false_positive";
	/**
	 * Update and delete act on every row that matches both ssid and bssid; nothing stops the same
	 * pair from being inserted twice.
	 */
	private static final String WHERE_NETWORK = "ssid = ? and bssid = ?";

	private static BlacklistDatabase instance;

	private BlacklistDatabase(Context context) {
		super(context, "falsepositive.db", null, 1);
	}

	public static synchronized BlacklistDatabase getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the helper does not hold on to the caller's
			// activity.
			instance = new BlacklistDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, ssid text, bssid text,"
				+ " date text, value text, latitude text, longitude text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getAll() {
		// Rows come back in id order, which is the order they were inserted.
		return getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
	}

	public boolean insert(String ssid, String bssid, String date, String value, String latitude, String longitude) {
		// SQLite returns -1 when the insert fails, and that becomes false.
		return getWritableDatabase().insert(TABLE, null, row(ssid, bssid, date, value, latitude, longitude)) != -1;
	}

	public void updateRow(String ssid, String bssid, String date, String value, String latitude, String longitude) {
		// All six columns are rewritten; when no row matches, nothing changes and no error is
		// raised.
		getWritableDatabase().update(TABLE, row(ssid, bssid, date, value, latitude, longitude), WHERE_NETWORK,
				new String[] { ssid, bssid });
	}

	public void deleteRow(String ssid, String bssid) {
		getWritableDatabase().delete(TABLE, WHERE_NETWORK, new String[] { ssid, bssid });
	}

	/**
	 * Call these as beginTransaction, setTransactionSuccessful, endTransaction; ending without
	 * marking success rolls the edits back.
	 */
	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	private static ContentValues row(String ssid, String bssid, String date, String value, String latitude,
			String longitude) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("bssid", bssid);
		values.put("date", date);
		values.put("value", value);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		return values;
	}
}
