/*
 * Passes every location delivered by LocationUpdater to Map.showUserAt, so the user marker,
 * preview circle and camera follow the device.
 */
package com.jalvemex.map;

import android.app.Activity;
import android.location.Location;

import com.jalvemex.location.LocationUpdater;

public class MapLocationUpdater extends LocationUpdater {

    private Map map;

    public MapLocationUpdater(Map map, Activity activity) {
        super(activity);
        this.map = map;
    }

    @Override
    public void updateView(Location currentLocation) {
        map.showUserAt(currentLocation);
    }
}
