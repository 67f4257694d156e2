/*
 * Collapses several single notifications into one inbox-style notification. Each add appends a
 * line with a bold name, merges the type and rebuilds the counted title. Tapping it opens the feed
 * screen. NotificationManager builds a fresh one for each post.
 */
package com.jalvemex.notification;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.jalvemex.FeedActivity;
import com.jalvemex.R;
import com.jalvemex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SummaryNotification extends Notification {
	
	private List<CharSequence> lines = new ArrayList<CharSequence>();
	private Type type;

	/**
	 * The type starts as the first added type and becomes MIX once any different type is added;
	 * MIX never changes back. For example, SHOUT then SHOUT keeps SHOUT with a count of 2, and a
	 * REPLY added next gives MIX with a count of 3.
	 */
	public void add(SingleNotification n, Context context) {
		lines.add(getLine(n));
		if (type == null){
			type = n.getType();
		} else if (type != n.getType()){
			type = Type.MIX;
		}
		switch (type) {
		case SHOUT:
			title = String.format(context.getString(R.string.notification_title_shouts), lines.size());
			break;

		case REPLY:
			title = String.format(context.getString(R.string.notification_title_replies), lines.size());
			break;
			
		case MIX:
			title = String.format(context.getString(R.string.notification_title_mix), lines.size());
			break;
		// ECHO has no title string here, so a summary made only of echoes keeps its previous
		// title, which is null at first.
		default:
			break;
		}
		
		// The first non-empty picture URL added is kept for the large icon.
		if (Utils.isEmpty(pictureUrl)){
			pictureUrl = n.getPictureUrl();
		}
	}

	private SpannableStringBuilder getLine(SingleNotification n) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Only the sender name is bold; two spaces separate it from the text.
		builder.append(n.getTitle(), new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append("  ", new StyleSpan(Typeface.NORMAL), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(n.getText(), new StyleSpan(Typeface.NORMAL), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	@Override
	public NotificationCompat.Builder getBuilder(
			Context context) {
		
		NotificationCompat.Builder mBuilder = super.getBuilder(context);
		NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
		for (CharSequence line: lines)
			inboxStyle.addLine(line);
		mBuilder.setStyle(inboxStyle);
		return mBuilder;
	}

	@Override
	protected PendingIntent createResultPendingIntent(Context context) {
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// A single intent with no parent stack opens the feed.
		stackBuilder.addNextIntent(new Intent(context, FeedActivity.class));
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
