/*
 * Turns two broadcast actions, one for no internet connection and one for a Play Services
 * connection error, into long Snackbar messages on the given anchor view. Both receivers are built
 * once in the constructor, so registerReceivers and unregisterReceivers act on the same instances.
 * unregisterReceivers must follow registerReceivers, because Android's unregisterReceiver throws
 * IllegalArgumentException for a receiver that is not registered.
 */
package com.jalvemex.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.jalvemex.R;
import com.jalvemex.intent.Intents;

public class ErrorMessages {

    private View anchor;
    private Activity activity;

    private BroadcastReceiver onNoInternetConnection;
    private BroadcastReceiver onPlayServicesConnectionError;

    public ErrorMessages(View anchor, Activity activity) {
        this.anchor = anchor;
        this.activity = activity;

        onNoInternetConnection     = onNoInternetConnection();
        onPlayServicesConnectionError = onPlayServicesConnectionError();
    }

    public void registerReceivers() {
        // Each filter matches the action string of its Intents constant, so a sender must
        // broadcast with exactly that action.
        activity.registerReceiver(onNoInternetConnection, new IntentFilter(Intents.NO_INTERNET.toString()));
        activity.registerReceiver(onPlayServicesConnectionError, new IntentFilter(Intents.PLAY_SERVICES_CONNECTION_ERROR.toString()));
    }

    public void unregisterReceivers() {
        activity.unregisterReceiver(onNoInternetConnection);
        activity.unregisterReceiver(onPlayServicesConnectionError);
    }

    private BroadcastReceiver onNoInternetConnection() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Snackbar.make(anchor, R.string.no_internet_message, Snackbar.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Builds a click listener that opens the system wireless settings screen from the activity.
     */
    private View.OnClickListener getOnSettingsClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        };
    }

    private BroadcastReceiver onPlayServicesConnectionError() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Snackbar.make(anchor, R.string.play_services_connection_error, Snackbar.LENGTH_LONG).show();
            }
        };
    }

}
