/*
 * Receives location fixes delivered through the fused location provider's PendingIntent and passes
 * each one to LocationHandler on the IntentService worker thread.
 */
package com.jalvemex.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderApi;

public class LocationIntentService extends IntentService {
    private LocationHandler locationHandler;

    public LocationIntentService() {
        // The worker thread is named after LocationHandler's class name.
        super(LocationHandler.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationHandler = new LocationHandler(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the intent carries no location extra, this is null, and updateLocation ignores it.
        Location location = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
        Log.d("location", "LocationIntentService.onHandleIntent()");
        locationHandler.updateLocation(location);
    }

}
