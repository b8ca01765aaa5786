package com.lornerix.vibesnews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps the SQLite table of the user's own rows: search terms ("word"/"include"), excluded words
 * ("word"/"exclude"), saved articles ("url"/"include") and blocked articles ("url"/"exclude").
 * open() must be called before any query, insert or delete.
 */
public class VibesStoredDatabase {

	// Constants for Identifying Table Columns
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DATES = "dates";
	public static final String KEY_TERMS = "terms";
	public static final String KEY_WORD_OR_URL = "words_or_urls";
	public static final String KEY_INCLUDE_OR_EXCLUDE = "include_or_exclude";

	public static final String[] ALL_KEYS = new String[] { KEY_ROWID, KEY_DATES,
			KEY_TERMS, KEY_WORD_OR_URL, KEY_INCLUDE_OR_EXCLUDE };

	// Database Properties
	public static final String DATABASE_NAME = "vibesStored";
	public static final String DATABASE_TABLE = "storedVibes";
	public static final int DATABASE_VERSION = 1;

	private static final String TAG = "VibesStoredDatabase";

	// SQL Statement to Create a New Database
	private static final String DATABASE_CREATE_SQL = "CREATE TABLE "
			+ DATABASE_TABLE + " (" + KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DATES
			+ " TEXT, " + KEY_TERMS + " TEXT NOT NULL, "
			+ KEY_WORD_OR_URL + " TEXT NOT NULL, " + KEY_INCLUDE_OR_EXCLUDE
			+ " TEXT NOT NULL);";

	// Variable to Hold the Database Instance
	private SQLiteDatabase db;
	// Database Open/Upgrade Helper
	private DatabaseHelper myDBHelper;

	// Class Constructor
	public VibesStoredDatabase(Context ctx) {
		myDBHelper = new DatabaseHelper(ctx);
	}

	// Open the Database Connection
	public VibesStoredDatabase open() {
		db = myDBHelper.getWritableDatabase();
		return this;
	}

	// Close the Database Connection
	public void close() {
		myDBHelper.close();
	}

	// Insert a New Row Into the Database
	public long insertRow(String date, String term, String wordOrUrl, String includeOrExclude) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATES, date);
		initialValues.put(KEY_TERMS, term);
		initialValues.put(KEY_WORD_OR_URL, wordOrUrl);
		initialValues.put(KEY_INCLUDE_OR_EXCLUDE, includeOrExclude);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// Delete a Row in the Database
	public boolean deleteRow(long rowId) {
		String where = KEY_ROWID + "=" + rowId;
		return db.delete(DATABASE_TABLE, where, null) != 0;
	}

	// Retrieve a Cursor to Loop Through All Rows, Oldest First
	public Cursor getAllRows() {
		Cursor c = db.query(true, DATABASE_TABLE, ALL_KEYS, null, null, null,
				null, KEY_ROWID, null);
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
