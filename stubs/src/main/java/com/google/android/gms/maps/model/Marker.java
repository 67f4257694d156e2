// Stand-in for Google Maps' Marker: a marker on a GoogleMap stand-in, which remove() takes off
// that map's list. Not the real library.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final List<Marker> owner;

    /**
     * Made by the GoogleMap stand-in; owner is that map's marker list, which this marker adds
     * itself to.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
