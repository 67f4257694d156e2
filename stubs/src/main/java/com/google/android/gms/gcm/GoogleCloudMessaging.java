// Stand-in for Google Play services' GoogleCloudMessaging: hands out a registration id that stays
// the same for this install, and reads the type of an incoming push intent. Not the real library.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFERENCES_FILE = "gms_stand_in_gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final Object LOCK = new Object();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * Returns a fresh instance each time. The registration id lives in SharedPreferences, so all
     * instances agree on it.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        return new GoogleCloudMessaging(applicationContext != null ? applicationContext : context);
    }

    /**
     * A random UUID made on the first call and kept in a private preferences file, so later calls
     * return the same id. The sender ids are only checked for presence.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        synchronized (LOCK) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
            }
            return registrationId;
        }
    }

    /**
     * The intent's "message_type" extra, or MESSAGE_TYPE_MESSAGE when it has none.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
