package com.jalvemex.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Shout;
import com.jalvemex.intent.Intents;
import com.jalvemex.server.ServerAPI;

/**
 * Sends a new shout through the network.
 */
public class ShoutPosterTask extends AsyncTask<Void, Void, Void>{
	
	private CharSequence message;
	
	/**
	 * Username of the device sending the shout.
	 */
	private CharSequence username;
	
	/**
	 * Current location of the device sending the shout.
	 */
	private Location 	location;
	private Integer 	radius;
	
	/**
	 * Channel where the shout will be sent.
	 */
	private Channel     channel;

	/**
	 * Shout object holding the shout sent to the server.
	 */
	private Shout 		shout;
	private ShoutPosterListener listener;
	private CharSequence userPictureUrl;
	private Context context;
	
	public ShoutPosterTask(CharSequence message, CharSequence username,CharSequence userPictureUrl, Location location, Integer radius, Channel channel, ShoutPosterListener listener, Context context){
	    this.message = message;
	    this.username = username;
	    this.userPictureUrl = userPictureUrl;
	    this.location = location;
	    this.radius = radius;
	    this.channel = channel;
	    this.listener = listener;
	    this.context = context;
	}
	
	/**
	 * Sends the shout to the server.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			shout = new ServerAPI(context).sendShout(message, username, userPictureUrl, location, radius, channel);
			// If the server call returns null, this line throws and the catch reports it as a
			// network failure.
			shout.setFromCurrentUser(true);
		} catch (Exception e) {
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
			sendNoInternetBroadcast();
		} 
		// Shout is non-null only when both the send and the flag above succeeded.
		return null;
	}

	private void sendNoInternetBroadcast() {
		Intent intent = new Intent(Intents.NO_INTERNET.toString());
		context.sendBroadcast(intent);
	}

	@Override
    protected void onPostExecute(Void result) {
		// Runs on the main thread; a null shout here means the send failed.
		if (shout != null )
			listener.onSuccess(shout);
		else
			listener.onError();
   }
}
