// Stand-in for Google Maps' CameraUpdate: records where the camera was asked to go, either a
// point with a zoom level or bounds with a size and padding. Not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng latLng, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The target point, or null for a bounds update. */
    public LatLng getLatLng() {
        return latLng;
    }

    /** The zoom level of a point update. */
    public float getZoom() {
        return zoom;
    }

    /** The bounds to fit, or null for a point update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** Width in pixels of the area to fit the bounds in; 0 means the map's own size. */
    public int getWidth() {
        return width;
    }

    /** Height in pixels of the area to fit the bounds in; 0 means the map's own size. */
    public int getHeight() {
        return height;
    }

    /** Padding in pixels around the bounds. */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        if (bounds != null) {
            return "CameraUpdate{bounds=" + bounds + ", width=" + width + ", height=" + height
                    + ", padding=" + padding + "}";
        }
        return "CameraUpdate{latLng=" + latLng + ", zoom=" + zoom + "}";
    }
}
