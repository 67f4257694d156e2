package com.jalvemex.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvemex.intent.Intents;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;

/**
 * Task used to obtain the number of listeners around a location.
 */
public class ListenersGetterTask extends AsyncTask<Void, Void, Void>{

	/**
	 * Preferences datasource used to access custom preferences saved by the application.
	 */
	private PreferencesDataSource preferencesDataSource;
	
	private Integer listeners;
	private ListenersGetterListener listener;
	private int range;
	private Location location;
	
	/**
	 * Context used to access system services.
	 */
	private Context context;

    /**
     * Default constructor for the class.
     *
     * @param range The range used to calculate the number of listeners.
     * @param location The location used to calculate the number of listeners.
     * @param listener Listener used to notify on operation finished.
     * @param context The context used to access some system services.
     */
	public ListenersGetterTask(int range, Location location, ListenersGetterListener listener, Context context){
		this.range = range;
		this.location = location;
		this.listener = listener;
		this.context = context;
		this.preferencesDataSource = new PreferencesDataSource(context);
	}

    /**
     * Calls the server API which will get the number of listeners.
     */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Without a location no request is made, so the listener gets onError without any
			// broadcast.
			if (location != null) {
				this.listeners = new ServerAPI(context).countListeners(location, range);
				// The count is lowered only when positive, so 1 becomes 0 and 0 stays 0.
				if(listeners != null && listeners > 0){
					//Do not count the current user as listener.
					listeners--;
				}
			}
		} catch (Exception e) {
			// Listeners stays null on failure, so onPostExecute reports onError as well.
			sendNoInternetBroadcast();
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
		}
		return null;
	}

	private void sendNoInternetBroadcast() {
		Intent intent = new Intent(Intents.NO_INTERNET.toString());
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(Void result) {
		// A null count means no location or a failed request; zero is reported as success.
		if (listeners != null)
			listener.onSuccess(listeners);
		else
			listener.onError();
	}
}
