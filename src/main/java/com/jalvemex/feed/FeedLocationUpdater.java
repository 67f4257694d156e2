/*
 * LocationUpdater subclass built with a feed and an activity, whose updateView override takes no
 * action when a new location arrives.
 */
package com.jalvemex.feed;

import android.app.Activity;
import android.location.Location;

import com.jalvemex.location.LocationUpdater;

public class FeedLocationUpdater extends LocationUpdater {

    private Feed feed;

    public FeedLocationUpdater(Feed feed, Activity activity) {
        super(activity);

        this.feed = feed;
    }

    @Override
    public void updateView(Location currentLocation) {
    }
}
