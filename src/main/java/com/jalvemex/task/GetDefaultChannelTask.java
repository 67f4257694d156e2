/*
 * Fetches the default channel from the server on a background thread and reports it to the
 * listener on the main thread. The channel field carries the result between the two phases.
 */
package com.jalvemex.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvemex.entity.Channel;
import com.jalvemex.intent.Intents;
import com.jalvemex.server.ServerAPI;

public class GetDefaultChannelTask extends AsyncTask<Void, Void, Void> {

	private Channel channel;
	private GetDefaultChannelListener listener;
	private Context context;
	
	public GetDefaultChannelTask(GetDefaultChannelListener listener, Context context){
		this.listener = listener;
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			channel = new ServerAPI(context).getDefaultChannel();
		} catch (Exception e) {
			// Any exception is announced as NO_INTERNET and leaves channel null.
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
		// Null means failure, whether from an exception or a null server reply.
		if (channel != null)
			listener.onSuccess(channel);
		else
			listener.onError();
	}

}
