/*
 * Drives the channel screens end to end through the phone: creating a channel from the list,
 * deleting it with a swipe, the create screen's location and failure rules, and the detail screen.
 * Only the first test registers a device with the server; the second starts none, so its post has
 * nothing to reach. Checks that follow background work first wait on the app's serial AsyncTask
 * queue or poll with phone.waitUntil, because results only show once that work reports back.
 */
package com.jalvemex;

import static com.jalvemex.NewShoutActivityTest.here;
import static com.jalvemex.NewShoutActivityTest.storeChannel;
import static com.jalvemex.NewShoutActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalvemex.entity.Device;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ChannelActivitiesTest extends AppTest {

    private final ChannelsDataSource channels = new ChannelsDataSource(app);

    /** A finger swiping the view to the right across the screen. */
    private void swipeRight(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
    }

    /** Lets any task the app started finish and report back. */
    private void settle() throws InterruptedException {
        // A countdown queued on the serial executor runs only after every task already queued
        // there, so reaching it means the app's tasks are done. The step then lets the phone
        // handle their results.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        phone.step();
    }

    @Test
    public void channelCreatedFromTheListShowsAtOnceAndASwipeDeletesIt() throws Exception {
        // Creating a channel posts to the server and needs a stored location, so both are set up
        // before the list opens.
        registerDevice();
        new PreferencesDataSource(app).saveCurrentLocation(here());
        phone.start(new Intent(app, SelectChannelActivity.class), -1);
        assertTrue(phone.texts().contains("No channels yet"));

        tap(phone.top().findViewById(R.id.create_channel_button));
        phone.step();
        assertTrue(phone.top() instanceof CreateChannelActivity);
        View create = phone.top().findViewById(R.id.create_channel_button);
        // The create button stays unclickable until a name is typed.
        assertFalse(create.isClickable());
        ((EditText) phone.top().findViewById(R.id.channel_name)).setText("news");
        tap(create);
        // Creating goes back to the list, and the new row must show there without the list being
        // reopened.
        assertTrue(phone.waitUntil(() -> phone.top() instanceof SelectChannelActivity, 5000));

        assertTrue(phone.texts().contains("#news"));
        assertFalse(phone.texts().contains("No channels yet"));
        assertEquals("news", channels.loadAll().get(0).getName());

        RecyclerView list = (RecyclerView) phone.top().findViewById(R.id.channel_recycler_view);
        // Row 0 is the only channel. The swipe removes it from the database, which is polled for
        // up to 5 s.
        swipeRight(list, list.getChildAt(0));
        assertTrue(phone.waitUntil(() -> channels.loadAll().isEmpty(), 5000));
        assertTrue(phone.texts().contains("No channels yet"));
    }

    @Test
    public void createChannelNeedsALocationAndCanBeRetriedAfterAFailure() throws Exception {
        // A device is stored, but no server is started and no location is saved.
        new PreferencesDataSource(app).saveDevice(new Device("d1", "k1"));
        CreateChannelActivity activity = (CreateChannelActivity) phone.start(new Intent(app, CreateChannelActivity.class), -1);
        ((EditText) activity.findViewById(R.id.channel_name)).setText("news");
        View create = activity.findViewById(R.id.create_channel_button);
        View progress = activity.findViewById(R.id.new_channel_progress);
        tap(create);
        phone.step();
        settle();
        // Without a location the tap must not start a post: the progress view stays hidden and no
        // connection error shows.
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(phone.texts().contains("No internet connection"));

        // With a location but no server, the post fails and the button comes back.
        new PreferencesDataSource(app).saveCurrentLocation(here());
        tap(create);
        phone.step();
        assertTrue(phone.waitUntil(() -> phone.texts().contains("No internet connection"), 5000));
        // After the failure the button is back and usable, the screen stays open and nothing is
        // stored, so the user can try again.
        assertEquals(View.VISIBLE, create.getVisibility());
        assertTrue(create.isClickable());
        assertFalse(activity.isFinishing());
        assertTrue(channels.loadAll().isEmpty());
    }

    @Test
    public void channelDetailShowsTheChannelOfTheIntent() {
        // The detail screen finds the channel only through the id in the intent extra, matched
        // against the local store.
        storeChannel("c1", "news");
        phone.start(new Intent(app, ChannelDetailActivity.class).putExtra(IntentExtra.CHANNEL_ID.toString(), "c1"), -1);
        assertTrue(phone.texts().contains("news"));
    }
}
