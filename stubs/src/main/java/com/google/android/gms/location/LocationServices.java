// Stand-in for Google Play services' LocationServices: the location Api token and a fused
// location provider that simply forwards the platform GPS provider's fixes. Not the real library.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new GpsForwardingLocationApi();

    private LocationServices() {
    }

    /**
     * Subscribes the platform LocationManager's GPS provider with a listener per PendingIntent.
     * Subscriptions are shared by all clients, keyed by PendingIntent, so a request with an equal
     * PendingIntent replaces the earlier one and any client may remove it.
     */
    private static class GpsForwardingLocationApi implements FusedLocationProviderApi {
        private static final String TAG = "FusedLocationStandIn";

        private final Map<PendingIntent, Subscription> subscriptions = new HashMap<PendingIntent, Subscription>();

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                final PendingIntent callbackIntent) {
            // Only the client's Context is used, so no connection is needed here, whereas the real
            // API throws IllegalStateException for an unconnected client.
            final Context context = client.getContext();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Intent fillInIntent = new Intent();
                    fillInIntent.putExtra(KEY_LOCATION_CHANGED, location);
                    try {
                        callbackIntent.send(context, 0, fillInIntent);
                    } catch (PendingIntent.CanceledException e) {
                        Log.w(TAG, "PendingIntent cancelled, ending its location updates");
                        remove(callbackIntent);
                    }
                }
            };
            remove(callbackIntent);
            // The request's priority and fastest interval are ignored here, while the real
            // provider honours both.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                    request.getSmallestDisplacement(), listener, Looper.getMainLooper());
            synchronized (subscriptions) {
                subscriptions.put(callbackIntent, new Subscription(locationManager, listener));
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            remove(callbackIntent);
        }

        private void remove(PendingIntent callbackIntent) {
            Subscription subscription;
            synchronized (subscriptions) {
                subscription = subscriptions.remove(callbackIntent);
            }
            if (subscription != null) {
                subscription.locationManager.removeUpdates(subscription.listener);
            }
        }
    }

    private static class Subscription {
        final LocationManager locationManager;
        final LocationListener listener;

        Subscription(LocationManager locationManager, LocationListener listener) {
            this.locationManager = locationManager;
            this.listener = listener;
        }
    }
}
