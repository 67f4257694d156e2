/*
 * Posts an echo for a given shout id on a background thread and delivers the result on the main
 * thread. doInBackground keeps the server's echo in a field, and onPostExecute reads that field to
 * choose onSuccess or onError, so the task object carries state between the two phases.
 */
package com.jalvemex.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvemex.entity.Echo;
import com.jalvemex.intent.Intents;
import com.jalvemex.server.ServerAPI;

/**
 * Sends a new echo through the network.
 */
public class EchoPosterTask extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Identifies the shout being echoed and is passed unchanged to sendEcho.
	 */
	private String     shoutId;

	/**
	 * Username of the device sending the echo.
	 */
	private CharSequence username;
	
	/**
	 * Current location of the device sending the echo.
	 */
	private Location 	location;
	private Double 	radius;
	
	/**
	 * Echo object holding the echo sent.
	 */
	private Echo 		echo;
	private EchoPosterListener listener;
	private CharSequence userPictureUrl;
	private Context context;
	
	public EchoPosterTask(String shoutId, CharSequence username,CharSequence userPictureUrl, Location location, Double radius, EchoPosterListener listener, Context context){
		this.shoutId = shoutId;
	    this.username = username;
	    this.userPictureUrl = userPictureUrl;
	    this.location = location;
	    this.radius = radius;
	    this.listener = listener;
	    this.context = context;
	}
	
	/**
	 * Main method of the task.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Username, picture URL, location and radius are forwarded exactly as given to the
			// constructor.
			echo = new ServerAPI(context).sendEcho(shoutId, username, userPictureUrl, location, radius);
		} catch (Exception e) {
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
			// Every exception type is reported as NO_INTERNET. Because echo stays null,
			// onPostExecute then also calls onError.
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
		// Runs on the main thread after doInBackground, so listener callbacks may update the UI.
		if (echo != null )
			listener.onSuccess(echo);
		else
			listener.onError();
    }
}
