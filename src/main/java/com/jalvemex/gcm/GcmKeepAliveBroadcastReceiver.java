package com.jalvemex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by GcmKeepAliveAlarm. Asks Google Play Services to send a heartbeat on its push
 * connection, so that a network that drops idle connections does not delay push messages.
 */
public class GcmKeepAliveBroadcastReceiver extends BroadcastReceiver {

    private static final String GTALK_HEARTBEAT = "com.google.android.intent.action.GTALK_HEARTBEAT";
    private static final String MCS_HEARTBEAT = "com.google.android.intent.action.MCS_HEARTBEAT";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(GTALK_HEARTBEAT));
        context.sendBroadcast(new Intent(MCS_HEARTBEAT));
    }
}
