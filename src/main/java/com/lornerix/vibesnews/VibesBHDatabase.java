package com.lornerix.vibesnews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps the SQLite table of counted words: one row per word taken from the day's news (API 23 and
 * above) or from the browser history (below API 23). open() must be called before any query,
 * insert or delete.
 */
public class VibesBHDatabase {

	// Constants for Identifying Table Columns
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TITLES = "titles";
	public static final String KEY_DATES = "dates";
	public static final String KEY_URLS = "urls";

	public static final String[] ALL_KEYS = new String[] { KEY_ROWID, KEY_TITLES,
			KEY_DATES, KEY_URLS };

	// Database Properties
	public static final String DATABASE_NAME = "vibesBH";
	public static final String DATABASE_TABLE = "browserHistoryWords";
	public static final int DATABASE_VERSION = 1;

	private static final String TAG = "VibesBHDatabase";

	// SQL Statement to Create a New Database
	private static final String DATABASE_CREATE_SQL = "CREATE TABLE "
			+ DATABASE_TABLE + " (" + KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLES
			+ " TEXT NOT NULL, " + KEY_DATES + " TEXT, " + KEY_URLS + " TEXT);";

	// Variable to Hold the Database Instance
	private SQLiteDatabase db;
	// Database Open/Upgrade Helper
	private DatabaseHelper myDBHelper;

	// Class Constructor
	public VibesBHDatabase(Context ctx) {
		myDBHelper = new DatabaseHelper(ctx);
	}

	// Open the Database Connection
	public VibesBHDatabase open() {
		db = myDBHelper.getWritableDatabase();
		return this;
	}

	// Close the Database Connection
	public void close() {
		myDBHelper.close();
	}

	// Insert a New Row Into the Database
	public long insertRow(String word, String date, String url) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLES, word);
		initialValues.put(KEY_DATES, date);
		initialValues.put(KEY_URLS, url);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// Delete All Rows in the Database
	public void deleteAll() {
		db.delete(DATABASE_TABLE, null, null);
	}

	// Retrieve a Cursor to Loop Through All Rows in the Database
	public Cursor getAllRows() {
		Cursor c = db.query(DATABASE_TABLE, ALL_KEYS, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// Handle Creating the New Database
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DATABASE_CREATE_SQL);
		}

		// Handle Upgrading a Pre-Existing Database
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading application's database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data!");
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}
}
