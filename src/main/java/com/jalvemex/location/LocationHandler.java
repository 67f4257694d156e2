/*
 * Decides whether a new fix is worth recording. It accepts the first fix, any fix when the last
 * upload is over twelve hours old, and any fix more than ten metres from the stored location. An
 * accepted fix is saved to preferences, announced with a LOCATION_UPDATED broadcast, and uploaded
 * to the server on an AsyncTask. The upload time is written only after a successful server call,
 * so after failed uploads the twelve-hour check eventually lets later fixes through again.
 */
package com.jalvemex.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvemex.intent.Intents;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;

import java.text.ParseException;
import java.util.Calendar;

public class LocationHandler {
    /**
     * 1000 * 60 * 60 * 12 = 43,200,000 ms, well within int range before it is widened to long.
     */
    private static final long TOO_OLD_THRESHOLD = 1000 * 60 * 60 * 12; //12H
    private static final float MINIMUM_DISTANCE_IN_METERS = 10f;

    private final PreferencesDataSource preferencesDataSource;
    private final Context context;
    private final ServerAPI serverAPI;

    public LocationHandler(Context context) {
        this.context = context;
        serverAPI = new ServerAPI(context);
        preferencesDataSource = new PreferencesDataSource(context);
    }

    public void updateLocation(Location location) {
        try {
            // A null location is ignored. The location is saved before the broadcast so receivers
            // that read preferences, such as LocationUpdater, see the new value.
            if (location != null &&
                    (isFirstLocation() || lastLocationIsTooOld() || isFarFromLastLocation(location))) {
                preferencesDataSource.saveCurrentLocation(location);
                broadcastLocationLoaded(location);
                sendLocationToBackend(location);
            }
        } catch(Exception e) {
            Log.e(getClass().getName(), String.valueOf(e.getMessage()));
            // Errors are logged and rethrown unchecked to the caller.
            throw new RuntimeException(e);
        }
    }

    private boolean isFirstLocation() {
        return preferencesDataSource.getCurrentLocation() == null;
    }

    private boolean lastLocationIsTooOld() throws ParseException {
        Calendar lastLocationSentAt = preferencesDataSource.getLastLocationSentAt();
        // A null timestamp, meaning nothing has been uploaded yet, counts as not too old. That
        // case is covered by the other conditions instead.
        return lastLocationSentAt != null &&
                Calendar.getInstance().getTimeInMillis() - lastLocationSentAt.getTimeInMillis()
                        > TOO_OLD_THRESHOLD;
    }

    private boolean isFarFromLastLocation(Location location) {
        Location oldLocation = preferencesDataSource.getCurrentLocation();
        // Uses distanceTo in metres, so a fix 12 m from the stored one passes and one 8 m away
        // does not.
        return (oldLocation != null && oldLocation.distanceTo(location) > MINIMUM_DISTANCE_IN_METERS);
    }

    private void broadcastLocationLoaded(Location location) {
        Intent intent = new Intent(Intents.LOCATION_UPDATED.toString());
        this.context.sendBroadcast(intent);
    }

    private void sendLocationToBackend(final Location location) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids){
                try {
                    serverAPI.updateLocation(location);
                    // Stamped only after updateLocation returns normally. A failed upload is just
                    // logged and leaves the old timestamp.
                    preferencesDataSource.saveLastLocationSentAt(Calendar.getInstance());
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
                }
                return null;
            }
        }.execute();
    }

    private void sendNoInternetBroadcast() {
        Intent intent = new Intent(Intents.NO_INTERNET.toString());
        this.context.sendBroadcast(intent);
    }

}
