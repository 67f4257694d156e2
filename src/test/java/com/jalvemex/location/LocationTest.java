/*
 * Checks location tracking at three levels: the whole app fed with GPS fixes,
 * LocationHandler.updateLocation on its own, and the HTTP connection behind
 * ServerAPI.updateLocation. Accepted fixes show up as LOCATION_UPDATED broadcasts and as the
 * location in PreferencesDataSource. They are sent to the server on AsyncTask's serial executor,
 * which sent() drains before the test asks the server how many listeners are near a point. The GPS
 * request interval depends on the screen in front: 60 s while FeedActivity is showing, 10 minutes
 * behind another screen.
 */
package com.jalvemex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.jalvemex.AppTest;
import com.jalvemex.FeedActivity;
import com.jalvemex.SettingsActivity;
import com.jalvemex.intent.Intents;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Test;

public class LocationTest extends AppTest {

    private final PreferencesDataSource preferences = new PreferencesDataSource(app);

    /**
     * A bare Location with only coordinates set.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * A running count of LOCATION_UPDATED broadcasts, one for each fix the app kept.
     */
    private long updates() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intents.LOCATION_UPDATED.toString().equals(i.getAction())).count();
    }

    /**
     * Interval of the first GPS request the shadow LocationManager recorded, which shows how often
     * the app is asking for fixes.
     */
    private long interval() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis();
    }

    /** Waits for the queued sends to the server. */
    private static void sent() throws InterruptedException {
        // Queues a task behind the sends already on the serial executor and waits for it. That
        // executor runs its tasks one at a time in order, so once this task runs the earlier sends
        // have finished. The wait gives up after 10 seconds without failing.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    private int listenersAt(double latitude, double longitude) throws Exception {
        sent();
        // Asks the server only after the sends finish, so the count reflects the latest location
        // sent.
        return new ServerAPI(app).countListeners(at(latitude, longitude), 5);
    }

    @Test
    public void fixesAreTrackedInFrontAndBehind() throws Exception {
        registerDevice();
        phone.launchApp();
        phone.step();
        assertTrue(phone.top() instanceof FeedActivity);
        assertEquals(60_000, interval());
        phone.gpsFix(45.0, 9.0);
        assertEquals(45.0, preferences.getCurrentLocation().getLatitude(), 0);
        assertEquals(1, updates());
        assertEquals(1, listenersAt(45.0, 9.0));

        // Behind another screen the app tracks every 10 minutes; a move of 100 m is sent.
        phone.start(new Intent(app, SettingsActivity.class), -1);
        phone.step();
        assertEquals(600_000, interval());
        // 0.0009 degrees of latitude is about 100 m, far enough for this fix to be broadcast and
        // sent.
        phone.gpsFix(45.0009, 9.0);
        assertEquals(2, updates());
        assertEquals(1, listenersAt(45.0009, 9.0));

        // Back in front, a fix 5 m away is dropped.
        phone.pressBack();
        assertEquals(60_000, interval());
        // 0.00005 degrees is about 5 m from the last kept fix, so this fix is neither broadcast
        // nor stored.
        phone.gpsFix(45.00095, 9.0);
        assertEquals(2, updates());
        assertEquals(45.0009, preferences.getCurrentLocation().getLatitude(), 0);
    }

    @Test
    public void handlerKeepsFirstFarOrLateFixes() throws Exception {
        registerDevice();
        LocationHandler handler = new LocationHandler(app);
        // The first fix is kept, having nothing before it to compare with.
        handler.updateLocation(at(45.0, 9.0));
        handler.updateLocation(at(45.00008, 9.0)); // 9 m
        // A 9 m move is too short, so the stored location stays put; the 12 m move below passes,
        // which puts the distance limit between the two.
        assertEquals(45.0, preferences.getCurrentLocation().getLatitude(), 0);
        handler.updateLocation(at(45.00011, 9.0)); // 12 m
        assertEquals(45.00011, preferences.getCurrentLocation().getLatitude(), 0);
        assertEquals(2, updates());

        // Waits for the send so the handler's last-sent time is recorded.
        sent();
        assertTrue(preferences.getLastLocationSentAt() != null);
        Calendar hoursAgo = Calendar.getInstance();
        hoursAgo.add(Calendar.HOUR, -11);
        // Eleven hours since the last send is not enough to keep a fix about 1 m away.
        preferences.saveLastLocationSentAt(hoursAgo);
        handler.updateLocation(at(45.00012, 9.0));
        assertEquals(2, updates());
        hoursAgo.add(Calendar.HOUR, -2);
        // Thirteen hours is enough, so the same nearby fix is now kept and broadcast; the age
        // limit lies between 11 and 13 hours.
        preferences.saveLastLocationSentAt(hoursAgo);
        handler.updateLocation(at(45.00012, 9.0));
        assertEquals(3, updates());
        assertEquals(45.00012, preferences.getCurrentLocation().getLatitude(), 0);
    }

    @Test
    public void aSentLocationFreesItsConnection() throws Exception {
        registerDevice();
        ServerAPI api = new ServerAPI(app);
        api.updateLocation(at(45.0, 9.0));
        // Reads the private client by reflection to look at its connection pool.
        Field client = ServerAPI.class.getDeclaredField("client");
        client.setAccessible(true);
        // One idle connection shows the connection went back to the pool after the call.
        assertEquals(1, ((OkHttpClient) client.get(api)).connectionPool().idleConnectionCount());
    }
}
