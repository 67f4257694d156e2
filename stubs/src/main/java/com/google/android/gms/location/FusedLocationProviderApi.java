// Stand-in for Google Play services' FusedLocationProviderApi: subscribing a PendingIntent to
// location fixes and ending that subscription. Not the real library.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /**
     * Each fix is sent through the PendingIntent with the Location in this extra.
     */
    String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent);

    void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent);
}
