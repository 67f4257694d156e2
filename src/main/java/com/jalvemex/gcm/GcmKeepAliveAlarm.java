/*
 * Schedules a repeating wake-up alarm that broadcasts to GcmKeepAliveBroadcastReceiver, first
 * about five seconds after start and then roughly every two minutes.
 */
package com.jalvemex.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

public class GcmKeepAliveAlarm {
    /**
     * 1000 * 60 * 2 = 120,000 ms. setInexactRepeating lets the system shift the actual firing
     * times.
     */
    private static int INTERVAL = 1000 * 60 * 2;
    private Context context;

    public GcmKeepAliveAlarm(Context context) {
        this.context = context;
    }

    public void start() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, GcmKeepAliveBroadcastReceiver.class);
        // The fixed request code with FLAG_UPDATE_CURRENT makes repeated start calls match the
        // same PendingIntent, so the alarm is replaced rather than added.
        PendingIntent gcmKeepAlivePendingIntent = PendingIntent.getBroadcast(context, 123123, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP takes wall-clock milliseconds, which do not depend on time zone. The UTC
        // calendar only serves to add the five seconds.
        Calendar triggerAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        triggerAt.add(Calendar.SECOND, 5);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAt.getTimeInMillis(), INTERVAL, gcmKeepAlivePendingIntent);
    }

}
