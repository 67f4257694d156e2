/*
 * Stores and reads replies in the SQLite table "replies", where each row holds the reply
 * serialized to JSON by ReplyParser in the content column, next to id, created_at and shout_id
 * columns that the queries use for lookup, filtering and ordering. Reads parse only the content
 * column back into Reply objects. The database handle is opened lazily by getDataBase, so callers
 * need not call open first.
 */
package com.jalvemex.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvemex.entity.Reply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RepliesDataSource {
	
	private MySQLiteHelper dbHelper;
	/**
	 * Cached handle that getDataBase reopens whenever it is null or has been closed.
	 */
	private SQLiteDatabase database;
	private ReplyParser replyParser;
	
	public RepliesDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
		replyParser = new ReplyParser();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	private SQLiteDatabase getDataBase() {
		if (database == null || !database.isOpen()) {
			open();
		}
		return database;
	}
	
	public void save(Reply reply) {
		Log.d("feed", "save" + replyParser.toJSON(reply).toString());
		ContentValues values = new ContentValues();
		values.put("id", reply.getId());
		// Stored as epoch milliseconds so that loadReplies can sort on it numerically.
		values.put("created_at", reply.getCreatedAt().getTimeInMillis());
		values.put("shout_id", reply.getShoutId());
		values.put("content", replyParser.toJSON(reply).toString());
		getDataBase().insert("replies", null, values);
	}
	
	public List<Reply> loadReplies(String shoutId) {
		List<Reply> replies = new ArrayList<Reply>();
		
		Cursor cursor = null;
		try {
			cursor = getDataBase().query("replies", 
					new String[] { "content" }, 
					"shout_id = ?", new String[] { shoutId }, 
					null, null, "created_at asc");
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// below never runs and an empty list is returned.
			cursor.moveToFirst();
	
			while (!cursor.isAfterLast()) {
				Reply reply = cursorToReply(cursor);
				replies.add(reply);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)	cursor.close();
		}
		
		return replies;
	}
	
	private Reply cursorToReply(Cursor cursor) {
		try {
			return replyParser.fromJSON(new JSONObject(cursor.getString(0)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Reply load(String id) {
		Cursor cursor = null;
		try {
			cursor = getDataBase().query("replies", 
					new String[] { "content" }, "id=?", 
					new String[] { id }, null, null, null);
			
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursorToReply(cursor);
			}
		} finally {
			if (cursor != null)	cursor.close();
		}
	
		return null;
	}
	
}
