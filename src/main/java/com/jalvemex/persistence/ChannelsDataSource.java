package com.jalvemex.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvemex.entity.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stores channels in SQLite. Each row holds the full channel JSON, plus the id, last-use time and
 * name copied into their own columns for lookup and sorting. Reads select only the JSON column and
 * rebuild each channel through ChannelParser. The database handle comes from the shared
 * MySQLiteHelper and is cached until it is closed.
 */
public class ChannelsDataSource {
	private MySQLiteHelper dbHelper;
	private SQLiteDatabase database;

	private ChannelParser channelParser;

	public ChannelsDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
		channelParser = new ChannelParser();
	}

	/**
	 * The cached handle is reused whichever getter opened it; a new one is fetched only when none
	 * is held or the held one was closed.
	 */
	private SQLiteDatabase getWritableDatabase() {
		if (database == null || !database.isOpen()){
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	private SQLiteDatabase getReadableDatabase() {
		if (database == null || !database.isOpen()){
			database = dbHelper.getReadableDatabase();
		}
		return database;
	}

	public void save(Channel channel) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_CHANNEL_ID, channel.getId());
		// used_at is stored as epoch milliseconds so that loadRecentlyUsed can sort it as a
		// number. The Long cast makes the conditional pick ContentValues.put(String, Long), so a
		// null time can be stored as SQL NULL.
		values.put(MySQLiteHelper.COLUMN_CHANNEL_USED_AT, channel.getUsedAt() != null ? (Long) channel.getUsedAt().getTimeInMillis() : null);
		values.put(MySQLiteHelper.COLUMN_CHANNEL_CONTENT, channelParser.toJSON(channel).toString());
		values.put(MySQLiteHelper.COLUMN_CHANNEL_NAME, channel.getName());
		// insert adds a row without looking for an existing id, and the table declares no key.
		getWritableDatabase().insert(MySQLiteHelper.TABLE_CHANNELS, null, values);
	}

	public void update(Channel channel) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_CHANNEL_USED_AT, channel.getUsedAt() != null ? (Long) channel.getUsedAt().getTimeInMillis() : null);
		values.put(MySQLiteHelper.COLUMN_CHANNEL_CONTENT, channelParser.toJSON(channel).toString());
		values.put(MySQLiteHelper.COLUMN_CHANNEL_NAME, channel.getName());

		String where = MySQLiteHelper.COLUMN_CHANNEL_ID +  "=?";

		// Every row whose id matches is rewritten; the id column itself is left unchanged.
		getWritableDatabase().update(MySQLiteHelper.TABLE_CHANNELS, values, where, new String[]{channel.getId()});
	}

	public Channel load(String id) {
		Channel channel = null;
		Cursor cursor = null;
		// A null id returns null without querying the database.
		if (id != null){
			try {
				String[] columns = { MySQLiteHelper.COLUMN_CHANNEL_CONTENT };
				String where = MySQLiteHelper.COLUMN_CHANNEL_ID + "=?";
				cursor = getReadableDatabase().query(
						MySQLiteHelper.TABLE_CHANNELS, columns,
						where, new String[]{id}, null, null, null);

				// On an empty result, moveToFirst leaves the cursor after the last row, so
				// isAfterLast means no match.
				cursor.moveToFirst();
				channel = cursor.isAfterLast() ? null : cursorToChannel(cursor);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return channel;
	}
	
	public Channel loadRecentlyUsed() {
		Channel channel = null;
		Cursor cursor = null;
		try {
			String[] columns = { MySQLiteHelper.COLUMN_CHANNEL_CONTENT };
			// SQLite sorts NULL below every other value, so in descending order channels that were
			// never used come last. An empty table gives null.
			cursor = getReadableDatabase().query(
					MySQLiteHelper.TABLE_CHANNELS, columns,
					null, null, null, null, 
					MySQLiteHelper.COLUMN_CHANNEL_USED_AT + " desc");

			cursor.moveToFirst();
			channel = cursor.isAfterLast() ? null : cursorToChannel(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return channel;
	}

	public List<Channel> loadAll() {
		List<Channel> channels = new ArrayList<Channel>();
		Cursor cursor = null;
		try {
			String[] columns = { MySQLiteHelper.COLUMN_CHANNEL_CONTENT };
			cursor = getReadableDatabase().query(
					MySQLiteHelper.TABLE_CHANNELS, columns,
					null, null, null, null, MySQLiteHelper.COLUMN_CHANNEL_NAME + " asc");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Channel channel = cursorToChannel(cursor);
				channels.add(channel);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return channels;
	}

	private Channel cursorToChannel(Cursor cursor) {
		try {
			// Column 0 is the content column, the only one selected. Parse failures are rethrown
			// unchecked.
			return channelParser.fromJSON(
					new JSONObject(cursor.getString(0)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes every row with this channel's id.
	 */
	public void delete(Channel channel) {
		getWritableDatabase().delete(MySQLiteHelper.TABLE_CHANNELS,
				MySQLiteHelper.COLUMN_CHANNEL_ID + "=?", new String[]{channel.getId()});
	}
}
