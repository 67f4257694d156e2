/*
 * Calls public classes directly instead of through the screens. The tests host FeedFragment in a
 * bare AppCompatActivity, give FacebookPictureLoader a recording listener, query
 * ListenersGridViewAdapter, and check the wording produced by Utils. Each test builds its own
 * objects over the app's data sources, and the only state they share is the app from AppTest.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Listeners;
import com.jalvemex.entity.Shout;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.profile.FacebookPictureLoader;
import com.jalvemex.profile.FacebookPictureLoaderListener;
import com.jalvemex.utils.Utils;
import com.jalvemex.view.ListenersGridViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Public calls that no screen of the app makes, as a caller would make them. */
public class PublicCallsTest extends AppTest {

    /**
     * A shout with only an id, a text and a creation time of now.
     */
    private static Shout shout(String id, String text) {
        Shout shout = new Shout();
        shout.setId(id);
        shout.setText(text);
        shout.setCreatedAt(Calendar.getInstance());
        return shout;
    }

    @Test
    public void hostedFeedFragmentListsStoredAndAddedShouts() {
        ShoutController shouts = new ShoutController(new ShoutsDataSource(app), new ChannelController(new ChannelsDataSource(app), app), app);
        // s1 is stored before the fragment exists, so the first count of 1 comes from stored
        // shouts.
        shouts.addReceivedShout(shout("s1", "First"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(1);
        host.setContentView(container);
        FeedFragment fragment = new FeedFragment();
        // The fragment goes into the container with id 1, and commitNow runs the transaction at
        // once, so its list view can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.feed_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        shouts.addReceivedShout(shout("s2", "Second"));
        // The step lets the fragment take in the newly added shout.
        phone.step();
        assertEquals(2, list.getAdapter().getItemCount());

        // Its view made anew, the fragment still adds a new shout once.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Attaching the fragment again gives it a new view, so the list must be looked up again.
        list = (RecyclerView) host.findViewById(R.id.feed_recycler_view);
        shouts.addReceivedShout(shout("s3", "Third"));
        phone.step();
        // A count of 3 rather than 4 shows that the new shout was added once.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void facebookPictureLoaderGivesTheAccountsPictures() {
        final List<String> heard = new ArrayList<>();
        FacebookPictureLoaderListener listener = new FacebookPictureLoaderListener() {
            @Override
            public void onSuccess(String pictureUrl, String largePictureUrl) {
                heard.add(pictureUrl + " " + largePictureUrl);
            }

            @Override
            public void onError() {
                heard.add("error");
            }
        };
        // The loader is built on a fresh activity, and setUp is called before load.
        FacebookPictureLoader loader = new FacebookPictureLoader(listener, Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        loader.setUp();
        loader.load();
        phone.step();
        // With no account, the first callback is onError.
        assertEquals("error", heard.get(0));

        // The property is set only around the second load and is cleared in finally.
        System.setProperty("facebook.id", "42");
        try {
            loader.load();
            phone.step();
        } finally {
            System.clearProperty("facebook.id");
        }
        // The second callback gets the normal and large URLs, joined by a space by the listener.
        assertTrue(heard.get(1).matches(".*/42/picture\\?type=normal .*/42/picture\\?type=large"));
    }

    @Test
    public void listenersGridShowsAtMostSixCells() throws Exception {
        ListenersGridViewAdapter adapter = new ListenersGridViewAdapter(app);
        adapter.setListeners(new Listeners(new JSONObject(
                "{\"count\":9,\"sample\":[{\"user_name\":\"Ann\",\"user_picture_url\":null}]}")));
        // The count is 9 but the sample holds one entry, and the adapter gives 6 cells.
        assertEquals(6, adapter.getCount());
        FrameLayout parent = new FrameLayout(app);
        View cell = adapter.getView(0, null, parent);
        assertEquals("Ann", ((TextView) cell.findViewById(R.id.listener_name)).getText().toString());
        // Cell 1 lies past the one-entry sample and shows an empty name.
        assertEquals("", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.listener_name)).getText().toString());
        // A recycled cell no longer shows the name it had.
        assertEquals("", ((TextView) adapter.getView(1, cell, parent).findViewById(R.id.listener_name)).getText().toString());
    }

    @Test
    public void utilsWordTimesDistancesAndEchoes() throws Exception {
        Calendar at = Calendar.getInstance();
        // Pairs each wording with its minutes ago. For example, 150 minutes (2.5 hours) reads "2
        // hours ago" and 1440 minutes reads "1 day ago".
        String[] expected = {"now", "5 min ago", "1 hour ago", "2 hours ago", "1 day ago", "3 days ago"};
        int[] minutesAgo = {0, 5, 60, 150, 1440, 3 * 1440};
        for (int i = 0; i < expected.length; i++) {
            // Cloning makes every case count back from the same instant.
            Calendar then = (Calendar) at.clone();
            then.add(Calendar.MINUTE, -minutesAgo[i]);
            assertEquals(expected[i], Utils.getTimeAgo(then, app));
        }
        // A null time gives an empty string.
        assertEquals("", Utils.getTimeAgo(null, app));

        // A new Location starts at latitude and longitude 0, so here is (0, 0).
        Location here = new Location("test");
        Location there = new Location("test");
        there.setLatitude(0.0225); // about 2.5 km north
        assertEquals("here", Utils.getDistance(here, here, app));
        // About 2.5 km is worded as 2 km.
        assertEquals("2 km away", Utils.getDistance(there, here, app));
        there.setLatitude(0.0045); // about 500 m
        // 0.0045 degrees of latitude is about 500 m, and the pattern accepts 490 to 499 m.
        assertTrue(Utils.getDistance(there, here, app).matches("49\\d m away"));

        Shout shout = shout("s1", "Hi");
        // A shout with no echoes has no description.
        assertNull(Utils.getEchosDescription(shout, app));
        shout.setTotalEchoCount(3);
        assertEquals("Echoed 3 times", Utils.getEchosDescription(shout, app));
        Echo echo = new Echo();
        echo.setId("e1");
        echo.setUserName("Cid");
        shout.addReceivedEcho(echo);
        // One named echo out of a total of 3 gives Cid and 3 minus 1 = 2 others.
        assertEquals("Echoed by Cid and 2 others", Utils.getEchosDescription(shout, app));
    }
}
