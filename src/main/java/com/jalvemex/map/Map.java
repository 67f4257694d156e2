/*
 * Owns the GoogleMap and draws three things on it: the user's position marker, a shown shout
 * (marker plus circle), and a preview circle of a new shout's reach centred on the user.
 * showUserAt, showShout and showNewShout each update the shared state and then call updateCamera.
 * updateCamera picks a framing from which markers and circles currently exist. setUpMapIfNeeded
 * has to have set googleMap before the show methods run, since they all draw on it.
 */
package com.jalvemex.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalvemex.R;
import com.jalvemex.preferences.PreferencesDataSource;

public class Map {

    /**
     * Zoom used when only a single marker is framed.
     */
    private static final float DEFAULT_ZOOM = 13.0f;
    /**
     * Padding in pixels around the user-and-shout bounds.
     */
    private static final int ZOOM_PADDING = 80;
    private Activity activity;
    private GoogleMap googleMap;
    private Location userLocation;
    private GlideMarker userMarker;
    private GlideMarker shoutMarker;
    private ShoutCircle shoutCircle;
    private ShoutCircle newShoutCircle;
    private final int circleColor;
    /**
     * Set by showNewShout and not cleared in this class; the preview circle follows the user's
     * position only while it is set.
     */
    private boolean showNewShout;
    private Integer newShoutRadius;
    /**
     * Progress view hidden on the first location fix; may be null.
     */
    private View locationLoading;
    private Location shoutLocation;
    private PreferencesDataSource preferencesDataSource;

    public Map(Activity activity, PreferencesDataSource preferencesDataSource, View locationLoading) {
        this.activity = activity;
        this.preferencesDataSource = preferencesDataSource;
        circleColor = activity.getResources().getColor(R.color.accent_color);
        this.locationLoading = locationLoading;
    }

    /**
     * Fetches the map only while googleMap is null. If getMap returns null, a later call retries.
     * If the Maps app is missing, googleMap is still stored, so the install dialog is not shown
     * again by later calls.
     */
    public void setUpMapIfNeeded(MapFragment mapFragment) {
        if (googleMap == null) {
            googleMap = mapFragment.getMap();
            if (isGoogleMapsInstalled()) {
                if (googleMap != null) {
                    setUp();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Install Google Maps");
                builder.setCancelable(false);
                builder.setPositiveButton("Install", getGoogleMapsListener());
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Treats the package as installed exactly when getApplicationInfo does not throw
     * NameNotFoundException.
     */
    private boolean isGoogleMapsInstalled() {
        boolean installed = false;
        try {
            activity.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return installed;
    }

    public void setUp() {
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Each fix replaces the user marker rather than moving it, which restarts its picture load. It
     * then moves the preview circle and reframes the camera.
     */
    public void showUserAt(Location location) {
        userLocation = location;
        removeUserMarker();
        drawUserMarker();
        updateNewShoutCircle();
        updateCamera();
        if (locationLoading != null && locationLoading.getVisibility() == View.VISIBLE) {
            locationLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Stores shoutLocation for the distance test in updateCamera, then draws the shout marker and
     * its circle.
     */
    public void showShout(Location shoutLocation, Integer radius, String userPictureUrl) {
        this.shoutLocation = shoutLocation;
        shoutMarker = drawMarker(getLatLng(shoutLocation), userPictureUrl);
        shoutCircle = new ShoutCircle(getLatLng(shoutLocation), radius, circleColor, googleMap);
        shoutCircle.draw();
        updateCamera();
    }

    public void showNewShout(Integer radius) {
        showNewShout = true;
        newShoutRadius = radius;
        updateNewShoutCircle();
        updateCamera();
    }

    private void removeUserMarker() {
        if (userMarker != null) {
            userMarker.remove();
            userMarker = null;
        }
    }

    private void drawUserMarker() {
        if (userLocation != null) {
            userMarker = drawMarker(getLatLng(userLocation), preferencesDataSource.getUserProfile().getPictureUrl());
        }
    }

    /**
     * Does nothing until showNewShout has run and a location and radius are known. The circle is
     * created the first time, and afterwards moved and resized.
     */
    private void updateNewShoutCircle() {
        if (showNewShout && userLocation != null && newShoutRadius != null) {
            if (newShoutCircle != null) {
                newShoutCircle.updateLocation(getLatLng(userLocation));
                newShoutCircle.updateRadius(newShoutRadius);
            } else {
                newShoutCircle = new ShoutCircle(getLatLng(userLocation), newShoutRadius, circleColor, googleMap);
                newShoutCircle.draw();
            }
        }
    }

    private LatLng getLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Frames the shout circle when the user is inside it. For example, radius 500 m with the user
     * 300 m away gives 300 < 500, so the circle is framed. Otherwise it frames both markers; if
     * there is no shout, the preview circle; otherwise the single marker present. The padding-only
     * newLatLngBounds throws IllegalStateException before the map has been laid out; that
     * exception is logged and the camera is left as it is.
     */
    private void updateCamera() {
        try {
            if (userMarker != null && shoutMarker != null && shoutCircle != null) {
                // The two locations are set whenever both markers exist, because each marker is
                // only made from its location.
                if (userLocation.distanceTo(shoutLocation) < shoutCircle.getRadius()) {
                    updateZoomToFitShoutCircle(shoutCircle);
                } else {
                    LatLngBounds deviceAndShoutBounds = getDeviceAndShoutBounds();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(deviceAndShoutBounds, ZOOM_PADDING));
                }
            } else if (userMarker != null && newShoutCircle != null) {
                updateZoomToFitShoutCircle(newShoutCircle);
            } else if (userMarker != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userMarker.getPosition(), DEFAULT_ZOOM));
            } else if (shoutMarker != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(shoutMarker.getPosition(), DEFAULT_ZOOM));
            }
        } catch (IllegalStateException e) {
            Log.d("map", String.valueOf(e.getMessage()));
        }
    }

    /**
     * LatLngBounds needs a southwest and a northeast corner, so each axis takes the min and the
     * max. For example, user (10, 20) and shout (12, 18) give corners (10, 18) and (12, 20).
     */
    private LatLngBounds getDeviceAndShoutBounds() {
        LatLng devicePos = userMarker.getPosition();
        LatLng shoutPos = shoutMarker.getPosition();
        double lowerLatitude = (devicePos.latitude < shoutPos.latitude) ? devicePos.latitude : shoutPos.latitude;
        double upperLatitude = (devicePos.latitude >= shoutPos.latitude) ? devicePos.latitude : shoutPos.latitude;
        double lowerLongitude = (devicePos.longitude < shoutPos.longitude) ? devicePos.longitude : shoutPos.longitude;
        double upperLongitude = (devicePos.longitude >= shoutPos.longitude) ? devicePos.longitude : shoutPos.longitude;
        LatLng lowerLatLng = new LatLng(lowerLatitude, lowerLongitude);
        LatLng upperLatLng = new LatLng(upperLatitude, upperLongitude);
        return new LatLngBounds(lowerLatLng, upperLatLng);
    }

    /**
     * Converts the radius in metres into degree offsets. One degree of latitude is taken as
     * 111.325 km, and a degree of longitude shrinks by cos(latitude). For 1000 m at 60°: latDelta
     * ≈ 1000/111325 ≈ 0.0090 and lngDelta ≈ 0.0180. The explicit size from new_shout_map_size lets
     * these bounds be used without waiting for layout.
     */
    private void updateZoomToFitShoutCircle(ShoutCircle circle) {
        if (circle != null) {
            LatLng latLng = circle.getLatLng();
            double latRadian = Math.toRadians(latLng.latitude);
            double degLatKm = 111.325;
            double degreeLatInMeters = 1000 * degLatKm;
            double degLongKm = degLatKm * Math.cos(latRadian);
            double degLongInMeters = 1000 * degLongKm;
            double latDelta = (circle.getRadius() / degreeLatInMeters);
            double lngDelta = circle.getRadius() / degLongInMeters;
            LatLng lowerLatLng = new LatLng(latLng.latitude - latDelta, latLng.longitude - lngDelta);
            LatLng upperLatLng = new LatLng(latLng.latitude + latDelta, latLng.longitude + lngDelta);
            LatLngBounds latLngBounds = new LatLngBounds(lowerLatLng, upperLatLng);
            int mapSize = (int) activity.getResources().getDimension(R.dimen.new_shout_map_size);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, mapSize, mapSize, 40));
        }
    }

    /**
     * Opens the Maps listing in the store app and closes this activity, since the map cannot work
     * without it.
     */
    private DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                activity.startActivity(intent);
                activity.finish();
            }
        };
    }

    /**
     * Creates the marker and starts its picture load; the returned object is what later remove()
     * and getPosition() calls use.
     */
    private GlideMarker drawMarker(LatLng latLng, String pictureUrl) {
        GlideMarker glideMarker = new GlideMarker(activity, googleMap, latLng);
        glideMarker.loadPicture(pictureUrl);
        return glideMarker;
    }
}
