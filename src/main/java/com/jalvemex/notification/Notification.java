/*
 * Base for the app's status-bar notifications: getBuilder fills the settings that every kind
 * shares (icon, title, auto-cancel, default priority and message category) and asks the subclass
 * for the tap action. Subclasses then add their own style to the builder it returns.
 */
package com.jalvemex.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.jalvemex.R;

public abstract class Notification {
	 
	protected String title;
	protected String pictureUrl;
	
	/**
	 * Subclass overrides call this first and then add their style and text to the builder it
	 * returns, so the title must already be set.
	 */
	public NotificationCompat.Builder getBuilder(Context context){
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_megaphone_notification_v2)
		        .setContentTitle(title)
		        .setAutoCancel(true)
		        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
		        .setCategory(NotificationCompat.CATEGORY_MESSAGE);
		mBuilder.setContentIntent(createResultPendingIntent(context));
		return mBuilder;
	}

	public String getTitle(){
		return title;
	}
	
	public String getPictureUrl(){
		return pictureUrl;
	}
	
	protected abstract PendingIntent createResultPendingIntent(Context context);
	
	protected enum Type {
		SHOUT, REPLY, ECHO, MIX
	}
}
