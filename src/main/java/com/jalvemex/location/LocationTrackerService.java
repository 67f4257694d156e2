/*
 * Started service that picks the tracking mode on every start. It uses foreground tracking while
 * preferences say the app is started and background tracking otherwise. It keeps one
 * LocationTracker for its lifetime, so each new startService call switches the mode on the same
 * client.
 */
package com.jalvemex.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jalvemex.preferences.PreferencesDataSource;

public class LocationTrackerService extends Service {

    private LocationTracker tracker;
    private PreferencesDataSource preferencesDataSource;

    @Override
    public void onCreate() {
        super.onCreate();
        preferencesDataSource = new PreferencesDataSource(this);
        tracker = new LocationTracker(this);
        Log.d("location", "LocationTrackerService.onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("location", "LocationTrackerService.onStartCommand");
        if (preferencesDataSource.isAppStarted()) {
            tracker.startTrackingInForeground();
        } else {
            tracker.startTrackingInBackground();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent,
        // which may then be null, is not read here.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }
}
