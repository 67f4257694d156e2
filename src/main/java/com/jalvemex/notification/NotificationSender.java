/*
 * Loads the sender's picture through Glide, cropped to a circle, then builds and posts the
 * notification, with sound and vibration taken from user preferences. The AsyncTask does no
 * background work: execute only leads to onPostExecute, which runs on the main thread and starts
 * the Glide request there. Every post uses the same id, so each one replaces the notification
 * already shown.
 */
package com.jalvemex.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.jalvemex.R;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.utils.CircleTransform;
import com.jalvemex.utils.Utils;

@SuppressLint("NewApi")
public class NotificationSender extends AsyncTask<Void, Void, Void> {
	
	private static final int NOTIFICATION_ID = 1;
	protected static Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	
	private Notification notification;
	private PreferencesDataSource preferencesDataSource;

	private Context context;
	
	/**
	 * Posting happens here, once Glide delivers the bitmap. If the load fails, the bundled default
	 * picture is posted instead.
	 */
	private Target sendWithPictureTarget = new SimpleTarget<Bitmap>(){

		@Override
		public void onResourceReady(Bitmap resource,
				GlideAnimation<? super Bitmap> anim) {
			sendWith(resource);
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			// When the picture fails to load, the bundled picture is decoded directly and posted
			// without the round crop.
			sendWith(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_default_picture));
		}
		
	};
	
	public NotificationSender(Notification notification, Context context) {
		this.notification = notification;
		this.context = context;
		
		this.preferencesDataSource = new PreferencesDataSource(context);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		// With no picture URL, the bundled default picture still goes through Glide so that it
		// gets the same round crop.
		if (!Utils.isEmpty(notification.getPictureUrl())){
			Glide.with(context)
			.load(notification.getPictureUrl())
			.asBitmap()
			.transform(new CircleTransform(context))
			.into(sendWithPictureTarget);
		} else {
			Glide.with(context)
			.load(R.drawable.user_default_picture)
			.asBitmap()
			.transform(new CircleTransform(context))
			.into(sendWithPictureTarget);
		}
	}
	
	private void sendWith(Bitmap picture){
		// The builder is made only now, after the image has arrived, so it reflects the
		// notification's fields at posting time.
		NotificationCompat.Builder builder = notification.getBuilder(this.context);
		
		// Sound and vibration preferences are read again at each post, so a changed setting
		// applies to the next notification.
		if (preferencesDataSource.notificationShouldPlaySound())
			builder.setSound(soundUri);
		
		// Android reads the pattern as alternating wait and vibrate times in milliseconds: wait
		// 200, vibrate 200, wait 200, vibrate 400.
		if (preferencesDataSource.notificationShouldVibrate())
			builder.setVibrate(new long[]{200,200,200,400});
		
		// Whatever size Glide delivers, the picture is scaled to 200 by 200 pixels without
		// filtering.
		builder.setLargeIcon(Bitmap.createScaledBitmap(picture, 200, 200, false));
		
		android.app.NotificationManager mNotificationManager =
			    (android.app.NotificationManager) this.context.
			    getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
}
