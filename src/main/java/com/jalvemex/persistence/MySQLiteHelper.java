/*
 * Defines the app's SQLite database and its four tables: shouts, replies, the notification history
 * and channels. One helper instance is shared by every data source, so they all work through the
 * same open database. onCreate builds the current schema on a fresh install, and onUpgrade moves
 * an older database forward one version step at a time.
 */
package com.jalvemex.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * The table and column names are public so that data sources build their queries from the same
	 * strings as the schema.
	 */
	public static final String TABLE_SHOUTS = "shouts";
	public static final String COLUMN_SHOUT_ID = "id";
	public static final String COLUMN_SHOUT_RECEIVED_AT = "received_at";
	public static final String COLUMN_SHOUT_UPDATED_AT = "updateded_at";
	public static final String COLUMN_SHOUT_CONTENT = "content";

	public static final String TABLE_REPLIES = "replies";
	public static final String COLUMN_REPLY_ID = "id";
	public static final String COLUMN_REPLY_CREATED_AT = "created_at";
	public static final String COLUMN_REPLY_SHOUT_ID = "shout_id";
	public static final String COLUMN_REPLY_CONTENT = "content";

	/**
	 * The notification table has a single JSON text column and no id, so its rows are loaded or
	 * deleted together.
	 */
	public static final String TABLE_NOTIFICATION = "notification";
	public static final String COLUMN_NOTIFICATION_CONTENT = "content";
	
	public static final String TABLE_CHANNELS = "channels";
	public static final String COLUMN_CHANNEL_ID = "id";
	public static final String COLUMN_CHANNEL_USED_AT = "used_at";
	public static final String COLUMN_CHANNEL_CONTENT = "content";
	public static final String COLUMN_CHANNEL_NAME = "name";

	private static final String DATABASE_NAME = "shouts.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions.
	 * Each new schema step needs a matching case there.
	 */
	private static final int DATABASE_VERSION = 7;

	private static MySQLiteHelper instance = null;
	
	/**
	 * The helper is built on the application context, so the cached static instance keeps no
	 * activity alive.
	 */
	public static MySQLiteHelper getInstance(Context context){
		if (instance == null){
			instance = new MySQLiteHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	private MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The columns have no key or constraints. Each content column holds the JSON form of its
	 * record.
	 */
	private static final String DATABASE_CREATE_SHOUTS = "create table "
			+ TABLE_SHOUTS + "(" 
			+ COLUMN_SHOUT_ID + " text, " 
			+ COLUMN_SHOUT_RECEIVED_AT + " integer, " 
			+ COLUMN_SHOUT_UPDATED_AT + " integer, "
			+ COLUMN_SHOUT_CONTENT + " text"
			+ ");";

	private static final String DATABASE_CREATE_REPLIES = "create table "
			+ TABLE_REPLIES + "(" 
			+ COLUMN_REPLY_ID + " text, " 
			+ COLUMN_REPLY_CREATED_AT + " integer, " 
			+ COLUMN_REPLY_SHOUT_ID + " text, "
			+ COLUMN_REPLY_CONTENT + " text"
			+ ");";
	
	private static final String DATABASE_CREATE_NOTIFICATION = "create table "
			+ TABLE_NOTIFICATION + "(" 
			+ COLUMN_NOTIFICATION_CONTENT + " text"
			+ ");";
	
	private static final String DATABASE_CREATE_CHANNELS = "create table "
			+ TABLE_CHANNELS + "(" 
			+ COLUMN_CHANNEL_ID + " text, " 
			+ COLUMN_CHANNEL_USED_AT + " integer, " 
			+ COLUMN_CHANNEL_CONTENT + " text, "
			+ COLUMN_CHANNEL_NAME + " text"
			+ ");";
	
	/**
	 * All four tables are created at the current version, so a fresh install runs none of the
	 * onUpgrade steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_SHOUTS);
		database.execSQL(DATABASE_CREATE_REPLIES);
		database.execSQL(DATABASE_CREATE_NOTIFICATION);
		database.execSQL(DATABASE_CREATE_CHANNELS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Apply each schema step between the old and the new version in order
	    for (int i = oldVersion + 1; i <= newVersion; i++){
	    	// Versions 1 to 3 have no case and do nothing. For example, upgrading from 5 to 7 runs
	    	// case 6, which empties shouts, replies and notification, then case 7, which creates
	    	// the channels table.
	    	switch (i) {
			case 4:
		    	db.execSQL(DATABASE_CREATE_REPLIES);
				break;
			case 5:
		    	db.execSQL(DATABASE_CREATE_NOTIFICATION);
		    	// The new column is filled from received_at so that existing rows get an update
		    	// time.
		    	db.execSQL("alter table " + TABLE_SHOUTS + " add column " + COLUMN_SHOUT_UPDATED_AT
		    			+ " integer");
		    	db.execSQL("update " + TABLE_SHOUTS + " set " + COLUMN_SHOUT_UPDATED_AT 
		    			+ " = " + COLUMN_SHOUT_RECEIVED_AT);
		    	break;
			case 6:
				// Stored rows are discarded, not converted. Channels is not touched because that
				// table is created only at step 7.
				db.execSQL("delete from " + TABLE_SHOUTS);
				db.execSQL("delete from " + TABLE_REPLIES);
				db.execSQL("delete from " + TABLE_NOTIFICATION);
				break;
			case 7:
		    	db.execSQL(DATABASE_CREATE_CHANNELS);
				break;
			default:
				break;
			}
	    }
	}
}
