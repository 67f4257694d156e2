/*
 * Posts incoming notifications and keeps the stored history that lets later ones collapse into a
 * summary. Each new notification is merged with every stored one, handed to NotificationSender and
 * then stored itself; deleteAll empties both the store and the status bar.
 */
package com.jalvemex.notification;

import android.content.Context;

import com.jalvemex.persistence.NotificationsDataSource;

import java.util.List;

public class NotificationManager {
	
	private Context context;
	private NotificationsDataSource dataSource;
	
	public NotificationManager(Context context) {
		this.context = context;
		dataSource = new NotificationsDataSource(context);
	}
	
	/**
	 * Stored notifications are read before the new one is saved. With two stored, the summary gets
	 * three lines: the two old ones, then the new one. With none stored, the new one is sent
	 * alone.
	 */
	public void sendNewOrUpdateCurrent(SingleNotification newNotification) {
		List<SingleNotification> notifications = dataSource.loadAll();
		if (notifications.isEmpty()){
			send(newNotification);
		} else {
			SummaryNotification summary = new SummaryNotification();
			for (SingleNotification n: notifications){
				summary.add(n, context);
			}
			summary.add(newNotification, context);
			send(summary);
		}
		// Saving last keeps the new notification from being counted twice in this summary; it
		// becomes part of the next one.
		dataSource.save(newNotification);
	}
	
	private void send(Notification notification){
		new NotificationSender(notification, context.getApplicationContext())
			.execute();
	}
	
	public void deleteAll(){
		// Emptying the store as well as the status bar means the next notification is sent alone
		// rather than as a summary.
		dataSource.deleteAll();
		android.app.NotificationManager mNotificationManager =
			    (android.app.NotificationManager) this.context.getApplicationContext().
			    getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
