/*
 * Base class for screens that show the current location. It listens for LOCATION_UPDATED
 * broadcasts, reads the location stored in preferences, and calls the subclass's updateView when
 * that location exists and has changed. refreshLocation redraws whenever a location is stored,
 * with no change check.
 */
package com.jalvemex.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.jalvemex.intent.Intents;
import com.jalvemex.preferences.PreferencesDataSource;

public abstract class LocationUpdater {
    private Activity activity;
    private final PreferencesDataSource preferencesDataSource;
    private BroadcastReceiver locationReceiver;
    /**
     * The location last read from preferences, used to detect changes. It may be null.
     */
    private Location currentLocation;

    public LocationUpdater(Activity activity) {
        this.activity = activity;
        preferencesDataSource = new PreferencesDataSource(activity);
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries no location. The value is read from preferences, where
                // LocationHandler saves it before broadcasting.
                updateCurrentLocation();
            }
        };
    }

    public void registerLocationUpdateReceiver() {
        activity.registerReceiver(locationReceiver,
                new IntentFilter(Intents.LOCATION_UPDATED.toString()));
    }

    private void updateCurrentLocation() {
        Location oldLocation = currentLocation;
        currentLocation = preferencesDataSource.getCurrentLocation();
        // The first non-null location is always shown. After that, only a nonzero distanceTo
        // triggers a redraw, so an identical position is skipped.
        if (currentLocation != null && (oldLocation == null || oldLocation.distanceTo(currentLocation) > 0)) {
            updateView(currentLocation);
        }
    }

    public void unregisterLocationUpdateReceiver() {
        // Must pair with registerLocationUpdateReceiver. Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        activity.unregisterReceiver(locationReceiver);
    }

    public void refreshLocation() {
        // Unlike updateCurrentLocation, this redraws whenever a location is stored, even if it has
        // not changed.
        currentLocation = preferencesDataSource.getCurrentLocation();
        if (currentLocation != null) {
            updateView(currentLocation);
        }
    }

    public abstract void updateView(Location location);
}
