/*
 * Shared string constants: the log tag and file, the general preference file and its keys, the
 * database and table names, and the column names of the content, reading and banner tables.
 */
package net.zalrivex.android.qateef;

public interface C {
	String TAG="QATEEF";
	String LOG_FILE="APP.LOG";
	String CONTENT="content";
	String GENERAL_PREFS="general_prefs";
	String ENABLE_SOUND_KEY="enable_sound";
	String CONTENT_TYPE="contentType";
	/**
	 * Read with a default of true, so banners show until this key is stored as false.
	 */
	String ENABLE_BANNERS_KEY="enable_banners";
	String LAST_RECORD_KEY="LAST_RECORD";
	String DATABASE_NAME="CONTENT.DB";
	String CONTENT_TABLE = "T_CONTENT";
	String READING_TABLE = "T_READER";
	String SETTINGS_TABLE = "T_SETTINGS";
	String BANNER_TABLE = "T_BANNER";
	String BANNER="BANNER";
	/**
	 * "_id" is the row key column name that Android cursor adapters expect.
	 */
	String BANNER_ID="_id";
	String BANNER_IMAGE_ID="BANNER_IMAGE_ID";
	String BANNER_FULL_IMAGE="BANNER_FULL_IMAGE";
	String BANNER_URL="BANNER_URL";
	String ID_FIELD="C_ID";
	String TITLE_FIELD="C_TITLE";
	String DATE_FIELD="C_DATE";
	String END_DATE_FIELD="C_END_DATE";
	String TYPE_FIELD="C_TYPE";
	String STATUS_FIELD="C_STATUS";
	String KEY_FIELD="C_KEY";
	String TEXT_FIELD="C_TEXT";
	String VALUE_FIELD="C_VALUE";
	String USER_FIELD="C_USER";
	String NOOF_VIEWS="C_NOOFVIEWS";
	
	String READING_ID="R_ID";
	String READING_RNAME="R_NAME";
	String READING_HNAME="H_NAME";
	String READING_DAY="R_DAY";
	String READING_TIME="R_TIME";
	String READING_ADDRESS="R_ADDRESS";
	String READING_NOTES = "R_NOTES";
}
