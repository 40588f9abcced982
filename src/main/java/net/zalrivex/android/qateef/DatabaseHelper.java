/*
 * Defines the schema of the local SQLite file CONTENT.DB and the table and column names the other
 * classes use. onCreate builds four tables and seeds one settings row. onUpgrade drops every table
 * and calls onCreate again, so an upgrade discards all stored content, readers and banners.
 */
package net.zalrivex.android.qateef;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "CONTENT.DB";
	/**
	 * Raising this makes the next open run onUpgrade, which wipes the data.
	 */
	private static int DATABASE_VERSION = 1;

	public static final String T_CONTENT = "T_CONTENT";
	public static final String C_ID = "C_ID";
	public static final String C_TYPE = "C_TYPE";
	public static final String C_USER = "C_USER";
	public static final String C_DATE = "C_DATE";
	public static final String C_TITLE = "C_TITLE";
	public static final String C_TEXT = "C_TEXT";
	public static final String C_STATUS = "C_STATUS";

	public static final String T_SETTINGS = "T_SETTINGS";
	public static final String C_KEY = "C_KEY";
	public static final String C_VALUE = "C_VALUE";

	public static final String T_READER = "T_READER";
	public static final String R_ID = "R_ID";
	public static final String R_NAME = "R_NAME";
	public static final String H_NAME = "H_NAME";
	public static final String R_ADDRESS = "R_ADDRESS";
	public static final String R_NOTES = "R_NOTES";
	public static final String R_DAY = "R_DAY";
	public static final String R_TIME = "R_TIME";
	
	public static final String T_BANNER = "T_BANNER";
	/**
	 * The banner key uses the standard BaseColumns._ID name.
	 */
	public static final String BANNER_ID = BaseColumns._ID;
	public static final String BANNER_IMAGE_ID = "BANNER_IMAGE_ID";
	public static final String BANNER_FULL_IMAGE = "BANNER_FULL_IMAGE";
	public static final String BANNER_URL = "BANNER_URL";

	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// C_ID is an INTEGER PRIMARY KEY, so it aliases the rowid; ContentUpdater writes server
		// ids into it, and a repeated id is rejected.
		String sql = String
				.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s TEXT, %s TEXT,%s TEXT,%s DATE,%s INTEGER)",
						T_CONTENT, C_ID, C_TYPE, C_USER, C_TITLE, C_TEXT,
						C_DATE, C_STATUS);
		db.execSQL(sql);

		sql = String.format(Locale.US, "CREATE TABLE %s (%s TEXT, %s INTEGER)",
				T_SETTINGS, C_KEY, C_VALUE);
		db.execSQL(sql);

		// Seeds C.LAST_RECORD_KEY with -1; ContentUpdater keeps its last id in shared preferences,
		// not in this row.
		sql = String.format(Locale.US, "INSERT INTO %s VALUES('%s', -1)",
				T_SETTINGS, C.LAST_RECORD_KEY);
		db.execSQL(sql);

		sql = String
				.format(Locale.US,
						"CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT,%s INTEGER,%s DATE)",
						T_READER, R_ID, R_NAME, H_NAME, R_ADDRESS, R_NOTES,
						R_DAY, R_TIME);
		db.execSQL(sql);
		
		sql = String
				.format(Locale.US,
						"CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT)",
						T_BANNER, BANNER_ID, BANNER_IMAGE_ID, BANNER_FULL_IMAGE,BANNER_URL);
		db.execSQL(sql);
		
		FileLog.writeD("db created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the drops succeed even when a table was never created.
		String sql = String.format(Locale.US, "DROP TABLE IF EXISTS %s",
				T_CONTENT);
		db.execSQL(sql);
		sql = String.format(Locale.US, "DROP TABLE IF EXISTS %s", T_SETTINGS);
		db.execSQL(sql);
		sql = String.format(Locale.US, "DROP TABLE IF EXISTS %s", T_READER);
		db.execSQL(sql);
		
		sql = String.format(Locale.US, "DROP TABLE IF EXISTS %s", T_BANNER);
		db.execSQL(sql);
		onCreate(db);
		FileLog.writeD("db upgraded");
	}
}
