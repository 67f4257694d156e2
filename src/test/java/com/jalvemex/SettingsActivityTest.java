/*
 * Turns off both the sound and the vibration switch in SettingsActivity, then posts a notification
 * for a shout through the app's NotificationManager. It checks that the posted notification has
 * neither a sound nor a vibration pattern.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalvemex.entity.Shout;
import com.jalvemex.notification.NotificationManager;
import com.jalvemex.notification.SingleNotification;

import org.junit.Test;

public class SettingsActivityTest extends AppTest {

    @Test
    public void switchesTurnOffNotificationSoundAndVibration() {
        SettingsActivity settings = (SettingsActivity) phone.start(new Intent(app, SettingsActivity.class), -1);
        phone.step();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Measuring and laying out the list at 480 by 800 creates its rows as children; without
        // this, getChildAt would find no rows to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(phone.texts().contains(app.getString(R.string.settings_play_sound)));
        assertTrue(phone.texts().contains(app.getString(R.string.settings_vibrate)));
        // The first two rows are sound and vibration. Each starts checked and is clicked once to
        // turn it off.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            CheckBox box = (CheckBox) row.findViewById(android.R.id.checkbox);
            assertTrue(box.isChecked()); // on by default
            list.performItemClick(row, i, list.getItemIdAtPosition(i));
        }
        phone.step();

        Shout shout = new Shout();
        shout.setId("s1");
        shout.setText("hello");
        // This is the app's NotificationManager; the system one, fetched below, is where the
        // result is read.
        new NotificationManager(app).sendNewOrUpdateCurrent(new SingleNotification(shout));
        android.app.NotificationManager posted =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 5000 ms, until at least one notification has been posted.
        assertTrue(phone.waitUntil(() -> !shadowOf(posted).getAllNotifications().isEmpty(), 5000));
        Notification notification = shadowOf(posted).getAllNotifications().get(0);
        assertNull(notification.sound);
        assertNull(notification.vibrate);
    }
}
