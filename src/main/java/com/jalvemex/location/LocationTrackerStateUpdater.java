/*
 * Records in preferences whether the app is started and restarts LocationTrackerService after each
 * change. The service then rereads the flag and switches between foreground and background
 * tracking.
 */
package com.jalvemex.location;

import android.app.Activity;
import android.content.Intent;

import com.jalvemex.preferences.PreferencesDataSource;

public class LocationTrackerStateUpdater {
    private Activity activity;
    private PreferencesDataSource preferencesDataSource;

    public LocationTrackerStateUpdater(Activity activity, PreferencesDataSource preferencesDataSource) {
        this.activity = activity;
        this.preferencesDataSource = preferencesDataSource;
    }

    public void updateOnStart() {
        // The flag is saved before the service is started, so onStartCommand reads the new value.
        preferencesDataSource.saveIsAppStarted(true);
        restartLocationTrackerServiceWhenAppStateChanged();
    }

    public void updateOnStop() {
        preferencesDataSource.saveIsAppStarted(false);
        restartLocationTrackerServiceWhenAppStateChanged();
    }

    public void updateOnDestroy() {
        // Destroy is treated the same as stop and leaves tracking in background mode.
        updateOnStop();
    }

    private void restartLocationTrackerServiceWhenAppStateChanged() {
        activity.startService(new Intent(activity, LocationTrackerService.class));
    }
}
