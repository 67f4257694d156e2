// Stand-in for Google Maps' Circle: a circle on a GoogleMap stand-in whose radius and stroke colour
// can change, and which remove() takes off that map's list. Not the real library.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final LatLng center;
    private double radius;
    private final int fillColor;
    private int strokeColor;
    private final float strokeWidth;
    private final List<Circle> owner;

    /**
     * Made by the GoogleMap stand-in; owner is that map's circle list, which this circle adds
     * itself to.
     */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
