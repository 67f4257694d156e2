/*
 * Posts a reply to a shout on a background thread and passes the server's reply object to the
 * listener on the main thread. The reply field links the two phases: doInBackground fills it, and
 * onPostExecute treats null as failure.
 */
package com.jalvemex.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvemex.entity.Reply;
import com.jalvemex.intent.Intents;
import com.jalvemex.server.ServerAPI;

public class ReplyPosterTask extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Id of the shout being replied to, forwarded unchanged to sendReply.
	 */
	private String     shoutId;
	private CharSequence message;
	
	/**
	 * Username of the user creating the reply.
	 */
	private CharSequence username;
	
	/**
	 * Current location of the device creating the reply.
	 */
	private Location 	location;

	
	/**
	 * Reply object holding the reply sent to the server.
	 */
	private Reply 		reply;
	private ReplyPosterListener listener;
	private CharSequence userPictureUrl;
	private Context context;
	
	public ReplyPosterTask(String shoutId, CharSequence message, CharSequence username,CharSequence userPictureUrl, Location location, ReplyPosterListener listener, Context context){
		this.shoutId = shoutId;
	    this.message = message;
	    this.username = username;
	    this.userPictureUrl = userPictureUrl;
	    this.location = location;
	    this.listener = listener;
	    this.context = context;
	}
	
	/**
	 * Sends the reply to the server.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Unlike echo posting, no radius is sent with a reply.
			reply = new ServerAPI(context).sendReply(shoutId, message, username, userPictureUrl, location);
		} catch (Exception e) {
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
			// All exceptions are broadcast as NO_INTERNET, and the null reply then makes
			// onPostExecute call onError.
			sendNoInternetBroadcast();
		}
		return null;
	}

	private void sendNoInternetBroadcast() {
		Intent intent = new Intent(Intents.NO_INTERNET.toString());
		context.sendBroadcast(intent);
	}

	@Override
    protected void onPostExecute(Void result) {
		// Exactly one of onSuccess or onError runs per execution.
		if (reply != null )
			listener.onSuccess(reply);
		else
			listener.onError();
    }
}
