/*
 * Serves one SQLite table, "Hotspots", through a ContentProvider that matches a single URI
 * (authority za.velretro.com.Hotspot.provider, path Hotspots, code 1). Each query, insert, update,
 * delete and bulk insert first calls open(), which reuses the cached database handle while the
 * file's last-modified time still equals the stamp taken when it was opened. Writes notify the
 * content resolver so observers can refresh, and query registers its cursor for those
 * notifications. Unmatched URIs throw IllegalArgumentException; when open() returns false, counts
 * come back as -1 and URIs or cursors as null.
 */
package za.velretro.com.Hotspot;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

import za.velretro.com.Util.AppLogger;

public class HotspotContentProvider
    extends ContentProvider
{
    public HotspotContentProvider()
    {
    }  
   
    
    
    static String TAG = "OM.HotspotContentProvider";

    /**
     * Static, so every provider instance shares the one helper that onCreate last assigned;
     * checkDbUpgrade depends on onCreate having already run.
     */
    private static HotspotDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * File modification time recorded right after opening; a different time on disk makes the next
     * open() reopen the database.
     */
    private long databaseStamp;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        uriMatcher.addURI("za.velretro.com.Hotspot.provider", "Hotspots", 1);
    }
    
    /**
     * Runs a count(*) on Hotspots only to open a readable database and touch the table; the result
     * is discarded, and SQLite errors such as a missing table are logged rather than thrown.
     */
    public static void checkDbUpgrade(Context paramContext) {
    		Cursor cursor;
    		try {
    			cursor = dbHelper.getReadableDatabase().query("Hotspots", new String[] {"count(*)"}, null, null, null, null, null);
    			cursor.close();
    		} catch (SQLiteException sQLiteException) {
    			AppLogger.error(TAG, sQLiteException.getMessage());
    		} 
    	}

    
    /**
     * Returns -1 when open() fails; otherwise i ends equal to the array length, so the result is
     * the number of values passed in, not the number stored (three values with one rejected insert
     * still return 3).
     */
    public int bulkInsert(Uri paramUri, ContentValues[] paramArrayOfContentValues) {
        int i = 0;
        if (!open()) {
        	i = -1;
        }
        else {
        	switch (uriMatcher.match(paramUri)) {
        	default:
        		throw new IllegalArgumentException("Unsupported URI: " + paramUri);
        	case 1:
        		// All rows go in one transaction, which is marked successful even when some
        		// inserts were rejected, so the rows that did succeed are kept.
        		database.beginTransaction();
        		for (i = 0; ; i++) {
        			if (i >= paramArrayOfContentValues.length) {
        				database.setTransactionSuccessful();
        				database.endTransaction();
        				break;
        			}
        			ContentValues localCTObject = paramArrayOfContentValues[i];
        			long l = this.database.insert("Hotspots", null, localCTObject);
        			// insert returns -1 on failure and SQLite row ids start at 1, so a positive id
        			// means success; each stored row notifies its own id URI.
        			if (l > 0L) {
        				Uri localUri = ContentUris.withAppendedId(HotspotUris.contentUri, l);
        				getContext().getContentResolver().notifyChange(localUri, null);
        			} else {
        				AppLogger.error(TAG, "insert failed: " + paramUri);
        			}
        		} 
        	}
        }
		return i;
    }
    
	/**
	 * Returns the number of rows deleted, or -1 when open() fails; the table URI is notified only
	 * when at least one row was removed.
	 */
	public int delete(Uri paramUri, String paramString, String[] paramArrayOfString) {
		int i = 0;
		if (!open()) {
			i = -1;
		}
		else {
			switch (uriMatcher.match(paramUri)) {
			default:
				throw new IllegalArgumentException("Unsupported URI: " + paramUri);
			case 1:
				i = this.database.delete("Hotspots", paramString, paramArrayOfString);
				if (i > 0)
					getContext().getContentResolver().notifyChange(paramUri, null);
				break;
			}
		}
		return i;
	}
    
	/**
	 * Returns the same item MIME type for every URI, including ones the matcher would reject.
	 */
	public String getType(Uri paramCTObject) {
		return "vnd.android.cursor.item/hotspot";
	}

	/**
	 * Returns the content URI with the new row id appended (id 42 gives contentUri/42), or null
	 * when open() fails or the insert is rejected.
	 */
	public Uri insert(Uri paramUri, ContentValues paramCTObject) {
			Uri uri = null;
			if (open()) {
				switch(uriMatcher.match(paramUri)) {
				default:
					throw new IllegalArgumentException("Unsupported URI: " + paramUri);
				case 1:
					long l = this.database.insert("Hotspots", null, paramCTObject);
					if (l >0) {
						uri = ContentUris.withAppendedId(HotspotUris.contentUri, l);
						getContext().getContentResolver().notifyChange(uri, null);
					} else {
						AppLogger.error(TAG, "insert failed: " + paramUri);
						uri = null;
					}
					break;
				}
			}
		return uri;
	}    
    
	public boolean onCreate() {
		// Only builds the helper; the database is opened lazily by the first open() call.
		dbHelper = new HotspotDatabaseHelper(this, getContext(), (byte) 0);    
		return true;
	}
	
	/**
	 * An open database handle is reused while its file is unchanged; otherwise, when openDataBase
	 * succeeds, the helper is closed and reopened for writing; SQL errors are logged and rethrown.
	 */
	public synchronized boolean open() {
		try {
			if (this.database != null && this.database.isOpen()
					&& new File(this.database.getPath()).lastModified() == this.databaseStamp) {
				return true;
			}
			// The helper is closed before getWritableDatabase so that any handle it already holds
			// is released and a fresh one is opened.
			if (this.dbHelper.openDataBase()) {
				this.dbHelper.close();
				this.database = this.dbHelper.getWritableDatabase();
				this.databaseStamp = new File(this.database.getPath()).lastModified();
				return true;
			} else {
				return false;
			}
		} catch (SQLException sQLException) {
			AppLogger.error(TAG, "open >>"+ sQLException.toString());
			throw sQLException;
		}
	}
	
	/**
	 * Returns null when open() fails or the Hotspots table does not exist, so callers must check
	 * for null; paramString2 is the sort order.
	 */
	public Cursor query(Uri paramUri, String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2) {
		Cursor localCursor = null;
		SQLiteQueryBuilder localSQLiteQueryBuilder = new SQLiteQueryBuilder();
		if (open()) {
			switch (this.uriMatcher.match(paramUri)) {
			default:
				throw new IllegalArgumentException("Unsupported URI: " + paramUri);
			case 1:
				localSQLiteQueryBuilder.setTables("Hotspots");

				// only query when the Hotspots table is present in the database
		        boolean blnTabExists = false;
		        // open() is called a second time here, which reuses the open database handle
		        // before the table check.
		        if (open()) {
		        	// sqlite_master lists each table once, so a non-zero row count means the
		        	// Hotspots table exists.
		        	Cursor tableCursor = this.database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + "Hotspots" + "'", null);
		        	if (tableCursor != null) {
		        		blnTabExists = tableCursor.getCount() > 0;
		        		tableCursor.close();
		        	}
		        }
		        if (blnTabExists) {
		        	localCursor = localSQLiteQueryBuilder.query(this.database, paramArrayOfString1, paramString1, paramArrayOfString2, null, null, paramString2);
		        	// Registering the URI means the notifyChange calls made by insert, update and
		        	// delete reach observers of this cursor.
		        	localCursor.setNotificationUri(getContext().getContentResolver(), paramUri);
		        }
		        break;
			}
		}
		return localCursor;
	}

	/**
	 * Returns the number of rows changed, or -1 when open() fails; zero rows changed is logged as
	 * a failure and nothing is notified.
	 */
	public int update(Uri paramUri, ContentValues paramCTObject, String paramString, String[] paramArrayOfString) {
		int i = 0;
		if (!open()) {
			i = -1;
		}
		else {
			switch (uriMatcher.match(paramUri)) {
			default:
				throw new IllegalArgumentException("Unsupported URI: " + paramUri);
			case 1:
				i = this.database.update("Hotspots", paramCTObject, paramString, paramArrayOfString);
				if (i > 0)
					getContext().getContentResolver().notifyChange(paramUri, null);
				else
					AppLogger.error(TAG, "update failed: " + paramUri);
				break;
			}
		}
		return i;
	}
}
