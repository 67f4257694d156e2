/*
 * One notification built from a shout, a reply or an echo, or restored from its stored JSON. Every
 * kind opens the shout detail screen with a shout id as the extra. When a subtitle is present, the
 * subtitle and the text appear as two inbox lines; otherwise the text is plain content text.
 * toJSON and the JSON constructor define the row format that NotificationsDataSource stores.
 */
package com.jalvemex.notification;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalvemex.ShoutDetailActivity;
import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.intent.IntentExtra;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleNotification extends Notification{
	
	private String subtitle;
	private String text;
	private Type type;
	private IntentExtra intentExtra;
	private String extraValue;

	public SingleNotification(Shout shout) {
		title = shout.getUserName();
		// Channel.SYMBOL is put before the channel name, and the result becomes the first inbox
		// line.
		subtitle = Channel.SYMBOL + shout.getChannelName();
		text = shout.getText();
		type = Type.SHOUT;
		
		intentExtra = IntentExtra.SHOUT_ID;
		extraValue = shout.getId();
		
		pictureUrl = shout.getUserPictureUrl();
	}
	
	/**
	 * A reply sets no subtitle, so it is shown through builderWithText. Its extra is the id of the
	 * shout it answers.
	 */
	public SingleNotification(Reply reply) {
		title = reply.getUserName();
		text = reply.getText();
		type = Type.REPLY;
		
		intentExtra = IntentExtra.SHOUT_ID;
		extraValue = reply.getShoutId();
		
		pictureUrl = reply.getUserPictureUrl();
	}

	/**
	 * The echoing user supplies the title and picture, while the text, channel and link come from
	 * the echoed shout.
	 */
	public SingleNotification(Echo echo) {
		title = echo.getUserName();
		subtitle = Channel.SYMBOL + echo.getShout().getChannelName();
		text = echo.getShout().getText();
		type = Type.ECHO;
		
		intentExtra = IntentExtra.SHOUT_ID;
		extraValue = echo.getShout().getId();
		
		pictureUrl = echo.getUserPictureUrl();
	}
	
	/**
	 * optString returns an empty string for a missing key, so a subtitle absent from the JSON
	 * comes back empty, not null. Type.valueOf throws IllegalArgumentException when the stored
	 * type is missing or unknown.
	 */
	public SingleNotification(JSONObject json) throws JSONException, ParseException {
		title = json.optString("title");
		subtitle = json.optString("subtitle");
		text = json.optString("text");
		type = Type.valueOf(json.optString("type"));
		
		intentExtra = IntentExtra.SHOUT_ID;
		extraValue = json.optString("extra_value");
		
		// isNull is true both for a missing key and for a JSON null, so an absent picture stays
		// null instead of becoming empty.
		pictureUrl = json.isNull("picture_url") ? null : json.optString("picture_url");
	}
	
	/**
	 * JSONObject.put with a null value leaves that key out. The intent extra is not written; the
	 * JSON constructor always restores SHOUT_ID.
	 */
	public JSONObject toJSON() throws RuntimeException {
        try {
            JSONObject entity = new JSONObject();
            entity.put("title", title);
            entity.put("subtitle", subtitle);
            entity.put("text", text);
            entity.put("type", type.toString());
            entity.put("extra_value", extraValue);
            entity.put("picture_url", pictureUrl);
            return entity;
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
	}
	
	public String getText() {
		return text;
	}

	public Type getType() {
		return type;
	}

	@Override
	public NotificationCompat.Builder getBuilder(Context context){
		// Any non-null subtitle, even an empty one, selects the two-line inbox style.
		return subtitle != null ? builderWithSubtitle(context) : builderWithText(context);
	}
	
	private NotificationCompat.Builder builderWithSubtitle(Context context) {
		NotificationCompat.Builder mBuilder = super.getBuilder(context);

		NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
		inboxStyle.addLine(subtitle);
		inboxStyle.addLine(text);
		mBuilder.setStyle(inboxStyle);
		
        return mBuilder;
	}
	
	private NotificationCompat.Builder builderWithText(Context context) {
		NotificationCompat.Builder mBuilder = super.getBuilder(context);

		mBuilder.setContentText(text);
		
        return mBuilder;
	}

	@Override
	protected PendingIntent createResultPendingIntent(Context context) {
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// addNextIntentWithParentStack also adds any parent activities declared for the detail
		// screen, so pressing back moves up through them.
		stackBuilder.addNextIntentWithParentStack(getResultIntent(context));
		// Request code 0 with FLAG_UPDATE_CURRENT lets a later notification replace the extras of
		// a matching pending intent, so a tap carries the newest shout id.
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private Intent getResultIntent(Context context) {
		Intent resultIntent = new Intent(context, ShoutDetailActivity.class);
		// Without an id, no extra is added and the detail screen opens without one.
		if (extraValue != null)
			resultIntent.putExtra(intentExtra.toString(), extraValue);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return resultIntent;
	}
}
