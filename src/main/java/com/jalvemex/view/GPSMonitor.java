/*
 * Warns the user when the GPS provider is off, using DialogManager's no-GPS dialog, and stores the
 * time of that warning in PreferencesDataSource. checkGPSIfMessageNotShownRecently skips the check
 * if a warning was stored within the last 720 minutes. askToTurnOnGPSOrShowErrorMessage checks
 * every time and, with GPS on, shows a Snackbar instead.
 */
package com.jalvemex.view;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.jalvemex.R;
import com.jalvemex.preferences.PreferencesDataSource;

import java.text.ParseException;
import java.util.Calendar;

public class GPSMonitor {

    /**
     * 720 minutes is 12 hours between automatic no-GPS warnings.
     */
    private static final int GPS_MESSAGE_MINIMUM_INTERVAL_IN_MINUTES = 720;
    private final PreferencesDataSource preferencesDataSource;

    private DialogManager dialogManager;
    private Activity activity;

    public GPSMonitor(DialogManager dialogManager, Activity activity) {
        this.dialogManager = dialogManager;
        this.activity = activity;
        preferencesDataSource = new PreferencesDataSource(activity);
    }

    public void checkGPSIfMessageNotShownRecently(){
        if (!gpsMessageShownRecently())
            checkGPS();
    }

    private void checkGPS() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showAlertMessageNoGps();
    }

    public void askToTurnOnGPSOrShowErrorMessage(View viewRef) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showAlertMessageNoGps();
        else
            Snackbar.make(viewRef, R.string.no_location_message_shout, Snackbar.LENGTH_LONG).show();
    }

    private boolean gpsMessageShownRecently() {
        Calendar recently = Calendar.getInstance();
        // The cutoff is now minus 12 hours: a warning saved at 09:00 and checked at 20:00 is after
        // the 08:00 cutoff, so it counts as recent.
        recently.add(Calendar.MINUTE, -GPS_MESSAGE_MINIMUM_INTERVAL_IN_MINUTES);

        // A stored time that fails to parse is treated like no stored time, so the check runs.
        try {
            if (preferencesDataSource.getLastGpsMessageShownAt()!= null)
                return preferencesDataSource.getLastGpsMessageShownAt().after(recently);
        } catch (ParseException e) { }

        return false;
    }

    private void showAlertMessageNoGps() {
        dialogManager.showAlertDialogNoGPS();
        // The time is saved even if DialogManager dropped the dialog because another one was open,
        // and this still starts a new 12-hour window.
        saveLastGpsMessageShownAt();
    }

    private void saveLastGpsMessageShownAt() {
        try {
            preferencesDataSource.saveLastGpsMessageShownAt(Calendar.getInstance());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
