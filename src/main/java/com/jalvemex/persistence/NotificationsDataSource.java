/*
 * Keeps the history of posted single notifications as JSON rows in the notification table.
 * NotificationManager reads this history to build summaries and empties it through deleteAll. The
 * writable database is opened on first use and reused while it stays open.
 */
package com.jalvemex.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvemex.notification.SingleNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationsDataSource {

	private MySQLiteHelper dbHelper;
	private SQLiteDatabase database;

	public NotificationsDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	}

	/**
	 * Public so that callers may open the database early; the other methods open it on demand
	 * through getDataBase.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	private SQLiteDatabase getDataBase() {
		if (database == null || !database.isOpen()){
			open();
		}
		return database;
	}
	
	public void save(SingleNotification singleNotification) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_NOTIFICATION_CONTENT, singleNotification.toJSON().toString());

		// Each save appends a new row, even when an identical row already exists.
		getDataBase().insert(MySQLiteHelper.TABLE_NOTIFICATION, null, values);
	}
	
	public List<SingleNotification> loadAll() {
		List<SingleNotification> notifications = new ArrayList<SingleNotification>();
		Cursor cursor = null;
		try {

			String[] columns = { MySQLiteHelper.COLUMN_NOTIFICATION_CONTENT };
			// No ORDER BY is given, so SQLite guarantees no row order.
			cursor = getDataBase().query(
					MySQLiteHelper.TABLE_NOTIFICATION, columns,
					null, null, null, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SingleNotification notification = cursorToNotification(cursor);
				notifications.add(notification);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return notifications;
	}

	public void deleteAll() {
		getDataBase().delete(MySQLiteHelper.TABLE_NOTIFICATION,
				null, null);
	}

	/**
	 * Column 0 is the only selected column. A bad row, including one with an unknown type, is
	 * rethrown unchecked and aborts the whole loadAll.
	 */
	private SingleNotification cursorToNotification(Cursor cursor) {
		try {
			return new SingleNotification(
					new JSONObject(cursor.getString(0)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
