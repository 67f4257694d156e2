package com.jalvemex.view;

/**
 * Radius callbacks in meters: while dragging, and when a drag ends.
 */
public interface RadiusChangeListener {
    void onRadiusChanged(int meters);
    void onRadiusChanging(int meters);
}
