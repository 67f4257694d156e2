/*
 * Feeds GCM payloads into the app through push, which sends them as the ordered broadcast Play
 * services uses. Each test then checks what ends up in the shout, channel and notification stores
 * and in the status bar. The first test walks a shout, a reply and an echo through in turn: a
 * single notification becomes a summary, an echo of a stored shout merges silently, and an open
 * feed clears and withholds notifications. The second test checks that the sound and vibrate
 * settings and an open shout detail quiet the pushes. Both tests register the device before
 * pushing.
 */
package com.jalvemex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jalvemex.AppTest;
import com.jalvemex.FeedActivity;
import com.jalvemex.R;
import com.jalvemex.ShoutDetailActivity;
import com.jalvemex.entity.Shout;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.NotificationsDataSource;
import com.jalvemex.persistence.ShoutsDataSource;

import org.junit.Test;

/** GCM messages as Play services delivers them, through to the stored data and the notifications. */
public class PushTest extends AppTest {

    /**
     * A shout payload whose echo_count is 0. echo() relies on that exact substring to set another
     * count, and the second test relies on the null picture substring.
     */
    static final String SHOUT = "{\"_id\":\"s1\",\"created_at\":\"2024-01-01T10:00:00+0000\",\"text\":\"Hi all\","
            + "\"user_name\":\"Ann\",\"user_picture_url\":null,\"radius\":500,\"loc\":\"[45.0,9.0]\",\"channel_id\":\"c1\","
            + "\"channel_name\":\"fun\",\"listeners_count\":3,\"replies_count\":0,\"echo_count\":0}";
    /**
     * A reply whose message_id is s1, so it updates that stored shout's reply count.
     */
    static final String REPLY = "{\"_id\":\"r1\",\"created_at\":\"2024-01-01T10:05:00+0000\",\"text\":\"Yo\","
            + "\"user_name\":\"Bob\",\"user_picture_url\":null,\"loc\":\"[45.0,9.0]\",\"message_id\":\"s1\"}";

    /**
     * Wraps a shout JSON string in an echo payload. The replace only takes effect when the shout
     * contains "echo_count":0 exactly; otherwise the count stays as it was.
     */
    static String echo(String id, String shout, int echoCount) {
        return "{\"_id\":\"" + id + "\",\"created_at\":\"2024-01-01T10:10:00+0000\",\"radius\":800,\"user_name\":\"Cid\","
                + "\"user_picture_url\":null,\"loc\":\"[45.1,9.1]\",\"message\":"
                + shout.replace("\"echo_count\":0", "\"echo_count\":" + echoCount) + "}";
    }

    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShoutsDataSource shouts = new ShoutsDataSource(app);

    /** Play services hands a message to the app as an ordered broadcast to its manifest receiver. */
    private void push(String type, String data) {
        // Setting the package and adding the app's package as a category aim the broadcast at this
        // app. The type and data extras carry the payload.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("type", type).putExtra("data", data), null);
        // The step follows each push so the broadcast is handled before the next assertion.
        phone.step();
    }

    /**
     * Title of the first posted notification, or null when none is showing; shown() polls this.
     */
    private String title() {
        return shadowOf(notifications).size() == 0 ? null
                : shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Waits up to 5 seconds for the first notification's title to match, using the expected title
     * as the failure message, then returns that notification.
     */
    private Notification shown(String title) {
        assertTrue(title, phone.waitUntil(() -> title.equals(title()), 5000));
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /**
     * A content intent may hold a stack of intents; the last saved one is checked as the screen
     * the tap opens.
     */
    private static Intent target(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void shoutReplyAndEchoAreStoredAndNotified() throws Exception {
        registerDevice();
        push("message", SHOUT);
        // A lone shout is notified under its sender's name, with sound and vibration since no
        // setting turns them off, and it opens the detail screen for s1.
        Notification single = shown("Ann");
        assertNotNull(single.sound);
        assertNotNull(single.vibrate);
        assertEquals(ShoutDetailActivity.class.getName(), target(single).getComponent().getClassName());
        assertEquals("s1", target(single).getStringExtra("SHOUT_ID"));
        assertEquals("Hi all", shouts.load("s1").getText());
        // The shout's channel is stored as well, keyed by its channel_id.
        assertNotNull(new ChannelsDataSource(app).load("c1"));

        push("reply", REPLY);
        // The reply joins the shout's notification, so the title becomes a count of two and the
        // tap target becomes the feed.
        Notification summary = shown("2 new notifications");
        assertEquals(FeedActivity.class.getName(), target(summary).getComponent().getClassName());
        Shout shout = shouts.load("s1");
        assertEquals(1, shout.getRepliesCount());
        // The reply also counts as one piece of news on its shout.
        assertEquals(1, shout.getNewsCount());

        // An echo of a stored shout is merged into it, without a notification.
        push("echo", echo("e1", SHOUT, 4));
        shout = shouts.load("s1");
        assertEquals(4, shout.getTotalEchoCount());
        assertEquals("Cid", shout.getLastReceivedEcho().getUserName());
        // Still two stored notifications, so the echo added none.
        assertEquals(2, new NotificationsDataSource(app).loadAll().size());

        // Opening the feed clears them all, and while it is in front a new shout notifies nobody.
        phone.launchApp();
        phone.step();
        assertTrue(phone.top() instanceof FeedActivity);
        assertEquals(0, shadowOf(notifications).size());
        // An echo of the not yet stored shout s2 stores that shout, yet with the feed in front
        // nothing is queued.
        push("echo", echo("e2", SHOUT.replace("s1", "s2"), 1));
        assertEquals(1, shouts.load("s2").getReceivedEchos().size());
        assertTrue(new NotificationsDataSource(app).loadAll().isEmpty());
    }

    @Test
    public void settingsAndOpenDetailQuietThePushes() throws Exception {
        registerDevice();
        // Both notification preferences go into the default SharedPreferences before the push, so
        // the notification is built with them off.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_play_sound", false).putBoolean("notification_vibrate", false).commit();
        // The sender's picture can't be loaded: the notification shows all the same.
        push("message", SHOUT.replace("\"user_picture_url\":null", "\"user_picture_url\":\"" + app.getString(R.string.server_url) + "/none.png\""));
        Notification single = shown("Ann");
        // With both settings off, the notification has neither a sound nor a vibration pattern.
        assertNull(single.sound);
        assertNull(single.vibrate);

        // Tapping it opens the shout, which clears the notifications; its replies then notify nobody.
        phone.start(target(single), -1);
        // The detail screen shows the shout's text, so the notification's intent opened s1.
        assertTrue(phone.texts().contains("Hi all"));
        assertEquals(0, shadowOf(notifications).size());
        push("reply", REPLY);
        // The reply still updates the stored shout while its detail is open; only the notification
        // is withheld.
        assertEquals(1, shouts.load("s1").getRepliesCount());
        assertTrue(new NotificationsDataSource(app).loadAll().isEmpty());
    }
}
