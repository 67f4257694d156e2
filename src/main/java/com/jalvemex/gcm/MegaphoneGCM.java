/*
 * Checks that Google Play Services is usable and keeps the device's GCM registration current.
 * handleRegistrationId compares the stored registration id and app version with the running app.
 * When the id is empty or the version differs, it registers in an AsyncTask with retries, sends
 * the new id to the server, and only then saves the id and version to preferences. Because saving
 * comes after the server call succeeds, a failed upload leaves the stored state unchanged, and the
 * next handleRegistrationId call registers again.
 */
package com.jalvemex.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalvemex.enumerator.Config;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;
import com.jalvemex.server.ServerAPIException;

import java.util.Random;

public class MegaphoneGCM {
    private static final String TAG = "gcm";

    private static final int MAX_ATTEMPTS = 7;
    private static final int BACKOFF_MILLI_SECONDS = 1000;
    /**
     * Request code for the Play Services error dialog. The dialog's result is delivered to the
     * activity under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private GoogleCloudMessaging gcm;
    private Context context;
    private Activity activity;
    private PreferencesDataSource preferencesDataSource;

    public MegaphoneGCM(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.preferencesDataSource = new PreferencesDataSource(context);
    }

    /**
     * Returns true only on SUCCESS. A user-recoverable error shows the resolution dialog; any
     * other error finishes the activity. Both cases return false.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        boolean toReturn = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(getClass().getName(), "This device is not supported.");
                activity.finish();
            }
            toReturn = false;
        }
        return toReturn;
    }

    public void handleRegistrationId() {
        gcm = GoogleCloudMessaging.getInstance(context);
        String regid = preferencesDataSource.getRegistrationId();
        // An empty id means no registration has been stored. A versionCode change also forces a
        // new registration.
        if (regid.isEmpty() || appVersionChanged()) {
            registerInBackground();
        }
    }

    private boolean appVersionChanged() {
        int registeredVersion = preferencesDataSource.getAppVersion();
        int currentVersion = getCurrentAppVersion(context);
        return registeredVersion != currentVersion;
    }

    private static int getCurrentAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            // Failing to read the app's own package info becomes an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                // Starts between 1000 and 1999 ms and doubles after each failed attempt. For
                // example, a start of 1500 gives sleeps of 1500, 3000, 6000, 12000, 24000 and
                // 48000 ms, about 94.5 s over seven attempts.
                long backoff = BACKOFF_MILLI_SECONDS + new Random().nextInt(BACKOFF_MILLI_SECONDS);
                for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                    Log.d(TAG, "Attempt #" + i + " to register");
                    try {
                        // gcm is normally set by handleRegistrationId. This guard covers a null
                        // field before register is called.
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(context);
                        }
                        String regid = gcm.register(Config.GCM_SENDER_ID.toString());
                        // The backend is updated before anything is saved locally. If it throws,
                        // nothing is stored and the attempt counts as failed.
                        sendRegistrationIdToBackend(regid);
                        preferencesDataSource.saveRegistrationId(regid);
                        preferencesDataSource.saveAppVersion(getCurrentAppVersion(context));
                        msg = "Device registered, registration ID=" + regid;
                        Log.d(TAG, "Device registered");
                        return msg;
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to register on attempt " + i + ":" + e);
                        msg = "Error :" + e.getMessage();
                        // The last attempt returns without sleeping, so there are at most six
                        // waits.
                        if (i == MAX_ATTEMPTS) {
                            break;
                        }
                        try {
                            Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                            Thread.sleep(backoff);
                        } catch (InterruptedException e1) {
                            Log.d(TAG, "Thread interrupted: abort remaining retries!");
                            // Restores the interrupt flag that sleep cleared, so code further up
                            // can still see it.
                            Thread.currentThread().interrupt();
                        }
                        backoff *= 2;
                    }
                }
                // Reached only after every attempt failed, and holds the last error message.
                return msg;
            }
        }.execute(null, null, null);
    }

    private void sendRegistrationIdToBackend(String registrationId) {
        try {
            new ServerAPI(context).updateRegistration(registrationId);
        } catch(ServerAPIException e) {
            Log.e(getClass().getName(), String.valueOf(e.getMessage()));
            // Rethrown unchecked so the retry loop's catch counts a server error as a failed
            // attempt.
            throw new RuntimeException(e);
        }
    }

}
