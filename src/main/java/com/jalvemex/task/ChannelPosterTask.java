/*
 * Creates a channel on the server off the main thread and reports back on the main thread.
 * doInBackground stores the returned channel in a field, and onPostExecute reads that field to
 * call either onSuccess or onError.
 */
package com.jalvemex.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvemex.entity.Channel;
import com.jalvemex.intent.Intents;
import com.jalvemex.server.ServerAPI;

/**
 * Sends a new channel to the server.
 */
public class ChannelPosterTask extends AsyncTask<Void, Void, Void> {

    private CharSequence name;
    private Location     location;
    private Channel      channel;
    private ChannelPosterListener listener;
    /**
     * Context used to access system services.
     */
    private Context context;

    public ChannelPosterTask(CharSequence name, Location location, ChannelPosterListener listener,Context context) {
        this.name = name;
        this.location = location;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An empty string is sent as the second argument, and any exception leaves channel
            // null.
            channel = new ServerAPI(context).createChannel(name, "", location);
        } catch (Exception e) {
            Log.e(getClass().getName(), String.valueOf(e.getMessage()));
            // Every exception type is broadcast as NO_INTERNET, and onPostExecute still calls
            // onError afterwards because channel stayed null.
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
        // A null here means failure. If createChannel returns null without throwing, onError runs
        // with no broadcast.
        if (channel != null)
            listener.onSuccess(channel);
        else
            listener.onError();
    }
}
