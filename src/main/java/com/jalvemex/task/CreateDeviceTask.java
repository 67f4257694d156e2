package com.jalvemex.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalvemex.entity.Device;
import com.jalvemex.intent.Intents;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;
import com.jalvemex.server.ServerAPIException;

/**
 * Registers this device with the server and stores the result in preferences.
 */
public class CreateDeviceTask extends AsyncTask<Void, Void, Void> {

    /**
     * Device created.
     */
	private Device device;

    /**
     * Listener to be called once device creation finished.
     */
	private CreateDeviceListener createDeviceListener;
	
	private Context context;

    /**
     * Default constructor for the class.
     *
     * @param context  The context used to access system services.
     * @param listener Listener that will receive the result of the operation.
     */
	public CreateDeviceTask(Context context, CreateDeviceListener listener) {
		this.context = context;
		createDeviceListener = listener;
	}

    /**
     * Main task method - creates a new device.
     */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Only ServerAPIException is caught here; any other exception thrown by the call is
			// not handled. A failure leaves device null, so onPostExecute sends the broadcast.
			device = new ServerAPI(context).createDevice();
		} catch (ServerAPIException e) {
		}
		
		return null;
	}

	/**
	 * Failure is signalled by broadcast because the listener has no error callback.
	 */
	private void sendDeviceNotCreatedBroadcast() {
		Intent intent = new Intent(Intents.ERROR_CREATING_DEVICE.toString());
		context.sendBroadcast(intent);
	}
	
	@Override
    protected void onPostExecute(Void result) {
		// Runs on the main thread; the device is saved before the listener runs, so the listener
		// can read it back from preferences.
		if (device != null ){
			PreferencesDataSource settings = new PreferencesDataSource(context);
			settings.saveDevice(device);

            //Device was created properly notify the listener.
	    	createDeviceListener.onDeviceCreated(device);
		}else
            //An error occurred notify through a broadcast.
	    	sendDeviceNotCreatedBroadcast();
    }
}
