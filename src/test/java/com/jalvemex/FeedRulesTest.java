/*
 * Checks the feed's rules away from the screen: how the adapter moves a shout when it is updated,
 * how Feed swaps the list and its empty view, how often the no-GPS dialog may show, and when the
 * default channel is fetched. The adapter and Feed get their lists directly. The dialog and loader
 * read and write the app's preferences, so each case is set up by saving values there first.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvemex.channel.DefaultChannelLoader;
import com.jalvemex.entity.Shout;
import com.jalvemex.feed.Feed;
import com.jalvemex.feed.FeedAdapter;
import com.jalvemex.intent.Intents;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.view.DialogManager;
import com.jalvemex.view.GPSMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FeedRulesTest extends AppTest {

    /**
     * All shouts share one day, so only the minute orders them, and a later minute means a newer
     * update.
     */
    private static Shout shout(String id, int minute) {
        Shout shout = new Shout();
        shout.setId(id);
        Calendar at = Calendar.getInstance();
        at.set(2024, 0, 1, 10, minute);
        shout.setUpdatedAt(at);
        return shout;
    }

    @Test
    public void updatedShoutMovesToItsPlaceByUpdateTime() {
        List<Shout> shouts = new ArrayList<>(Arrays.asList(shout("a", 5), shout("b", 3), shout("c", 1)));
        FeedAdapter adapter = new FeedAdapter(shouts);
        // The starting order a5, b3, c1 is newest first. c at minute 4 moves between a and b, and
        // an unknown id changes nothing.
        adapter.updateShout(shout("c", 4));
        adapter.updateShout(shout("unknown", 9));
        // The expected shouts carry minute 0, so this compares their order by equality, not their
        // times.
        assertEquals(Arrays.asList(shout("a", 0), shout("c", 0), shout("b", 0)), shouts);
        // b at minute 7 becomes the newest and moves to index 0; a at minute 0 becomes the oldest
        // and moves last.
        adapter.updateShout(shout("b", 7));
        assertEquals("b", shouts.get(0).getId());
        adapter.updateShout(shout("a", 0));
        assertEquals("a", shouts.get(2).getId());
    }

    @Test
    public void emptyViewShowsWhileTheFeedIsEmpty() {
        RecyclerView list = new RecyclerView(app);
        list.setAdapter(new FeedAdapter(new ArrayList<>()));
        View empty = new TextView(app);
        Feed feed = new Feed(list, empty);
        // With an empty adapter, Feed shows the empty view and hides the list as soon as it is
        // built.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        feed.addShout(shout("a", 1));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Removing past the end returns null. Removing the one shout returns it and brings the
        // empty view back.
        assertNull(feed.remove(1));
        assertEquals("a", feed.remove(0).getId());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void noGpsDialogShowsAtMostOnceIn12Hours() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // GPS is off, so only the time since the last message decides whether the dialog shows.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PreferencesDataSource preferences = new PreferencesDataSource(app);
        Calendar shown = Calendar.getInstance();
        // 11 hours ago is inside the 12-hour window, so no dialog shows.
        shown.add(Calendar.HOUR, -11);
        preferences.saveLastGpsMessageShownAt(shown);
        new GPSMonitor(new DialogManager(activity), activity).checkGPSIfMessageNotShownRecently();
        assertNull(ShadowDialog.getLatestDialog());

        // The same Calendar moves back two more hours, to 13 hours ago, which is past the window.
        // The dialog shows, and the saved time moves later than the old one.
        shown.add(Calendar.HOUR, -2);
        preferences.saveLastGpsMessageShownAt(shown);
        new GPSMonitor(new DialogManager(activity), activity).checkGPSIfMessageNotShownRecently();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(preferences.getLastGpsMessageShownAt().after(shown));
    }

    @Test
    public void defaultChannelIsFetchedOnlyWhileNoneIsStored() {
        // No server: a fetch fails and reports no internet.
        new PreferencesDataSource(app).saveDefaultChannelId("stored");
        // With an id stored, the loader starts no fetch, so no broadcast appears within 200 ms.
        new DefaultChannelLoader(app).loadIfNotLoaded();
        phone.idleFor(200);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        new PreferencesDataSource(app).saveDefaultChannelId(null);
        // Once the id is cleared the loader fetches. The failure is broadcast as no internet, and
        // no id is stored.
        new DefaultChannelLoader(app).loadIfNotLoaded();
        assertTrue(phone.waitUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty(), 5000));
        assertEquals(Intents.NO_INTERNET.toString(), shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(new PreferencesDataSource(app).getDefaultChannelId());
    }
}
