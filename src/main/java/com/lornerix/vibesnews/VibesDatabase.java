package com.lornerix.vibesnews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps the SQLite table of news articles. open() must be called before any query, insert, update
 * or delete.
 */
public class VibesDatabase {

	// Constants for Identifying Table Columns
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DATE = "date";
	public static final String KEY_HEADLINE = "headline";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_ARTICLEURL = "articleUrl";
	public static final String KEY_IMAGEURL = "imageUrl";
	public static final String KEY_FAVICON = "faviconUrl";
	public static final String KEY_SCORE = "score";

	/**
	 * These indexes must follow the order of ALL_KEYS, since they address columns in cursors built
	 * from it.
	 */
	public static final int COL_ROWID = 0;
	public static final int COL_DATETIME = 1;
	public static final int COL_HEADLINE = 2;
	public static final int COL_DESCRIPTION = 3;
	public static final int COL_ARTICLEURL = 4;
	public static final int COL_IMAGEURL = 5;
	public static final int COL_FAVICON = 6;
	public static final int COL_SCORE = 7;

	public static final String[] ALL_KEYS = new String[] { KEY_ROWID, KEY_DATE,
			KEY_HEADLINE, KEY_DESCRIPTION, KEY_ARTICLEURL, KEY_IMAGEURL,
			KEY_FAVICON, KEY_SCORE };

	// Database Properties
	public static final String DATABASE_NAME = "vibesToDo";
	public static final String DATABASE_TABLE = "mainVibesToDo";
	/**
	 * Raising this number runs onUpgrade on existing installs, which drops the table and all
	 * stored articles.
	 */
	public static final int DATABASE_VERSION = 4;

	private static final String TAG = "VibesDatabase";

	// SQL Statement to Create a New Database
	private static final String DATABASE_CREATE_SQL = "CREATE TABLE "
			+ DATABASE_TABLE + " (" + KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DATE
			+ " TEXT NOT NULL, " + KEY_HEADLINE + " TEXT NOT NULL, "
			+ KEY_DESCRIPTION + " TEXT, " + KEY_ARTICLEURL + " TEXT, "
			+ KEY_IMAGEURL + " TEXT, " + KEY_FAVICON + " TEXT, " + KEY_SCORE
			+ " TEXT);";

	// Variable to Hold the Database Instance
	private SQLiteDatabase db;
	// Context of the Application Using The Database
	private final Context context;
	// Database Open/Upgrade Helper
	private DatabaseHelper myDBHelper;

	// Class Constructor
	public VibesDatabase(Context ctx) {
		this.context = ctx;
		myDBHelper = new DatabaseHelper(context);
	}

	// Open the Database Connection
	public VibesDatabase open() {
		// May create or upgrade the database on first use, through DatabaseHelper.
		db = myDBHelper.getWritableDatabase();
		return this;
	}

	// Close the Database Connection
	public void close() {
		// Closes the helper's database, so db cannot be used again until open() is called.
		myDBHelper.close();
	}

	// Insert a New Row Into the Database
	public long insertRow(String date, String headline, String description,
			String articleUrl, String imageUrl, String favicon, String score) {
		// Create Row Data to Insert
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_HEADLINE, headline);
		initialValues.put(KEY_DESCRIPTION, description);
		initialValues.put(KEY_ARTICLEURL, articleUrl);
		initialValues.put(KEY_IMAGEURL, imageUrl);
		initialValues.put(KEY_FAVICON, favicon);
		initialValues.put(KEY_SCORE, score);
		// Insert the Row
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// Delete a Row in the Database
	public boolean deleteRow(long rowId) {
		// rowId is a long, so only a number ends up in the where clause.
		String where = KEY_ROWID + "=" + rowId;
		// Returns true when at least one row was removed.
		return db.delete(DATABASE_TABLE, where, null) != 0;
	}

	// Delete All Rows in the Database
	public void deleteAll() {
		Cursor c = getAllRows();
		int rowIdColumn = c.getColumnIndexOrThrow(KEY_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteRow(c.getLong(rowIdColumn));
			} while (c.moveToNext());
		}
		c.close();
	}

	// Retrieve a Cursor to Loop Through All Rows in the Database
	public Cursor getAllRows() {
		String where = null;
		// The query is distinct, and because dates are stored as TEXT, the DESC ordering is by
		// string comparison.
		Cursor c = db.query(true, DATABASE_TABLE, ALL_KEYS, where, null, null,
				null, KEY_DATE + " DESC", null);
		if (c != null) {
			// The cursor is left on the first row, or past the end if the table is empty.
			c.moveToFirst();
		}
		return c;
	}

	// Get a Specific, Identified Row in the Database
	public Cursor getRow(long rowId) {
		String where = KEY_ROWID + "=" + rowId;
		Cursor c = db.query(true, DATABASE_TABLE, ALL_KEYS, where, null, null,
				null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// Update Row in Database
	public boolean updateRow(long rowId, String date, String headline,
			String description, String articleUrl, String imageUrl,
			String favicon, String score) {
		String where = KEY_ROWID + "=" + rowId;
		// Create Updated Row Values
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_DATE, date);
		newValues.put(KEY_HEADLINE, headline);
		newValues.put(KEY_DESCRIPTION, description);
		newValues.put(KEY_ARTICLEURL, articleUrl);
		newValues.put(KEY_IMAGEURL, imageUrl);
		newValues.put(KEY_FAVICON, favicon);
		newValues.put(KEY_SCORE, score);
		// Apply the Updated Row Data
		return db.update(DATABASE_TABLE, newValues, where, null) != 0;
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
			// Any version change discards all data rather than migrating it.
			Log.w(TAG, "Upgrading application's database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data!");
			// Destroy Old Database
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// Recreate New Database
			onCreate(_db);
		}
	}
}
