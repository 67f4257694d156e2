/*
 * Persists shouts as JSON rows in the SQLite table "shouts", with id, received_at and updateded_at
 * columns used for lookup and ordering beside the JSON content. save and update stamp the shout's
 * updated time with the current time, which moves it to the front of loadAll, while
 * updateWithoutChangingUpdatedAt rewrites only the content and keeps its position. Deleting a
 * shout also deletes its rows in the replies table.
 */
package com.jalvemex.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvemex.entity.Shout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ShoutsDataSource {
	
	private MySQLiteHelper dbHelper;
	private SQLiteDatabase database;
	private ShoutParser shoutParser;
	
	public ShoutsDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
		shoutParser = new ShoutParser();
	}
	
	/**
	 * Both accessors share the one cached database field, so a handle opened by either is reused
	 * by the other while it stays open.
	 */
	private SQLiteDatabase getWritableDatabase() {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}
	
	private SQLiteDatabase getReadableDatabase() {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getReadableDatabase();
		}
		return database;
	}

	public void save(Shout shout) {
		ContentValues values = new ContentValues();
		// Mutates the passed shout, so the caller's object and the stored JSON carry the same new
		// updated time.
		shout.setUpdatedAt(Calendar.getInstance());
		values.put("id", shout.getId());
		values.put("received_at", Calendar.getInstance().getTimeInMillis());
		values.put("updateded_at", shout.getUpdatedAt().getTimeInMillis());
		values.put("content", shoutParser.toJSON(shout).toString());
		getWritableDatabase().insert("shouts", null, values);
	}

	/**
	 * The JSON still holds the shout's current updated time, while the updateded_at column keeps
	 * its old value, so the shout's place in loadAll is unchanged.
	 */
	public void updateWithoutChangingUpdatedAt(Shout shout) {
		ContentValues values = new ContentValues();
		values.put("content", shoutParser.toJSON(shout).toString());
		getWritableDatabase().update("shouts", values, "id=?", 
				new String[] { shout.getId() });
	}
	
	public void update(Shout shout) {
		ContentValues values = new ContentValues();
		shout.setUpdatedAt(Calendar.getInstance());
		values.put("content", shoutParser.toJSON(shout).toString());
		values.put("updateded_at", shout.getUpdatedAt().getTimeInMillis());
		getWritableDatabase().update("shouts", values, "id=?", 
				new String[] { shout.getId() });
	}
	
	public Shout load(String id) {
		if (id != null) {
			Cursor cursor = null;
			try {
				cursor = getReadableDatabase().query("shouts", 
						new String[] { "content" }, "id=?", 
						new String[] { id }, null, null, null);
				
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					return cursorToShout(cursor);
				}
			} finally {
				if (cursor != null)	cursor.close();
			}
		}
	
		return null;
	}
	
	public List<Shout> loadAll() {
		List<Shout> shouts = new ArrayList<Shout>();
		
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query("shouts", 
					new String[] { "content" }, null, null, 
					null, null, "updateded_at desc");
			cursor.moveToFirst();
	
			while (!cursor.isAfterLast()) {
				Shout shout = cursorToShout(cursor);
				shouts.add(shout);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return shouts;
	}

	private Shout cursorToShout(Cursor cursor) {
		try {
			return shoutParser.fromJSON(new JSONObject(cursor.getString(0)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void delete(Shout shout) {
		getWritableDatabase().delete("shouts", "id=?", 
				new String[] { shout.getId() });
		// Replies are keyed by shout_id, so this removes every reply stored for the deleted shout.
		getWritableDatabase().delete("replies", "shout_id=?", 
				new String[] { shout.getId() });
	}
	
}
