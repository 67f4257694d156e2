/*
 * Wraps a GoogleApiClient to subscribe to fused location updates that are delivered to
 * LocationIntentService. It offers a high-accuracy foreground mode and a low-power background
 * mode. Start calls subscribe at once when the client is connected; otherwise they record the
 * wanted mode and connect, and onConnected applies the recorded mode. Every subscription first
 * removes the current one. A connection failure is broadcast as PLAY_SERVICES_CONNECTION_ERROR.
 */
package com.jalvemex.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalvemex.intent.Intents;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Foreground updates every 60,000 ms (1 min), background every 600,000 ms (10 min).
     * Displacements are in metres.
     */
    public static final int UPDATE_INTERVAL_FOREGROUND = 1000 * 60 * 1;
    public static final int UPDATE_INTERVAL_BACKGROUND = 1000 * 60 * 10;
    public static final float SMALLEST_DISPLACEMENT_BACKGROUND = 50f;
    public static final float SMALLEST_DISPLACEMENT_FOREGROUND = 10f;

    private Context context;
    private GoogleApiClient googleClient;
    /**
     * Set only on the not-yet-connected path and never cleared. If several start calls arrive
     * before the connection completes, the last one wins.
     */
    private Command afterConnectedCommand;
    private PendingIntent pendingIntent;

    public LocationTracker(Context context) {
        this.context = context;
        googleClient = new GoogleApiClient.Builder(this.context, this, this)
                .addApi(LocationServices.API)
                .build();
    }

    public void startTrackingInForeground() {
        if (googleClient.isConnected()) {
            requestLocationUpdatesInForeground();
        } else {
            afterConnectedCommand = Command.START_FOREGROUND;
            googleClient.connect();
        }
    }

    public void startTrackingInBackground() {
        if (googleClient.isConnected()) {
            requestLocationUpdatesInBackground();
        } else {
            afterConnectedCommand = Command.START_BACKGROUND;
            googleClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The field is not cleared here, so a later onConnected callback repeats the same
        // subscription.
        switch (afterConnectedCommand){
            case START_FOREGROUND:
                requestLocationUpdatesInForeground();
                break;
            case START_BACKGROUND:
                requestLocationUpdatesInBackground();
                break;
        }
    }

    private void requestLocationUpdatesInForeground() {
        Log.d("location", "subscribeToLocationUpdatesInForeground");
        removeCurrentUpdates();

        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(UPDATE_INTERVAL_FOREGROUND)
                .setInterval(UPDATE_INTERVAL_FOREGROUND)
                .setSmallestDisplacement(SMALLEST_DISPLACEMENT_FOREGROUND);
        // Request code 0 with an identical intent and FLAG_UPDATE_CURRENT yields a PendingIntent
        // that matches the one removeCurrentUpdates later removes.
        pendingIntent = PendingIntent.getService(context, 0, new Intent(context, LocationIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleClient, locationRequest, pendingIntent);
    }

    private void requestLocationUpdatesInBackground() {
        Log.d("location", "subscribeToLocationUpdatesInBackground");
        removeCurrentUpdates();

        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                .setFastestInterval(UPDATE_INTERVAL_BACKGROUND)
                .setInterval(UPDATE_INTERVAL_BACKGROUND)
                .setSmallestDisplacement(SMALLEST_DISPLACEMENT_BACKGROUND);
        // Same matching PendingIntent as in foreground mode. Switching modes therefore replaces
        // the request for the same delivery target.
        pendingIntent = PendingIntent.getService(context, 0, new Intent(context, LocationIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleClient, locationRequest, pendingIntent);
    }

    /**
     * Public, so callers can stop tracking altogether. The FusedLocationApi calls here need a
     * connected client.
     */
    public void removeCurrentUpdates() {
        if (pendingIntent == null) {
            // When this instance holds no PendingIntent, it builds an equivalent one so removal
            // still targets updates registered earlier for the same intent.
            // createFakePendingIntent also registers a default request on it, which the next line
            // removes.
            createFakePendingIntent();
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(googleClient, pendingIntent);
        pendingIntent = null;
    }

    private void createFakePendingIntent() {
        pendingIntent = PendingIntent.getService(context, 0, new Intent(context, LocationIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleClient, LocationRequest.create(), pendingIntent);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Intent intent = new Intent(Intents.PLAY_SERVICES_CONNECTION_ERROR.toString());
        context.sendBroadcast(intent);
    }

    /**
     * The subscription onConnected should make once the client connects.
     */
    private enum Command {
        START_FOREGROUND,
        START_BACKGROUND
    }
}
