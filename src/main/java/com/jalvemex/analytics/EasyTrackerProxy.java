/*
 * Static tracking hooks for activity start, stop and UI events; each method body is empty, so
 * calls have no effect.
 */
package com.jalvemex.analytics;

import android.app.Activity;

public class EasyTrackerProxy {
    public static void activityStart(Activity activity) { }

    public static void activityStop(Activity activity) { }

    public static void trackUIEvent(Activity activity, String category, String action) { }
}
