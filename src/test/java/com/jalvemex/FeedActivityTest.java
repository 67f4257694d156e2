/*
 * Drives the feed screen through the phone, with a registered device and the stub server. It
 * covers the list of stored shouts and its live updates, swipe deletion, the map and its location
 * marker, the drawer, the new-shout button, the location permission and the work done at start-up.
 * Shouts and replies are stored through controllers on the same database the app reads, so one
 * stored while the feed is open must reach the list on its own. Every test except the one without
 * maps opens the feed through openFeed, which registers the device and installs Google Maps first.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ReplyController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.location.LocationHandler;
import com.jalvemex.notification.SingleNotification;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.NotificationsDataSource;
import com.jalvemex.persistence.RepliesDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;
import com.jalvemex.utils.Utils;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class FeedActivityTest extends AppTest {

    /**
     * The shout controller needs a channel controller of its own, and the reply controller stores
     * replies against these shouts.
     */
    private final ShoutController shouts = new ShoutController(new ShoutsDataSource(app),
            new ChannelController(new ChannelsDataSource(app), app), app);
    private final ReplyController replies = new ReplyController(new RepliesDataSource(app), shouts, app);

    private FeedActivity openFeed() throws Exception {
        registerDevice();
        phone.installGoogleMaps();
        FeedActivity feed = (FeedActivity) phone.start(new Intent(app, FeedActivity.class), -1);
        // The extra step after start lets the screen finish its first round of work before
        // anything is checked.
        phone.step();
        return feed;
    }

    private Shout store(String id, String text, int replies, int news) throws Exception {
        // The shout is built from JSON in the form the server sends, with created_at set to now so
        // its age reads as now. The news count is set on the object before it is stored.
        Shout shout = new Shout(new JSONObject().put("_id", id).put("text", text).put("user_name", "ana")
                .put("channel_id", "c1").put("channel_name", "news").put("listeners_count", 7)
                .put("replies_count", replies).put("created_at", Utils.formatDate(Calendar.getInstance())));
        shout.setNewsCount(news);
        shouts.addReceivedShout(shout);
        Thread.sleep(5); // the next one is stored later, so it is newer
        return shout;
    }

    private void reply(String shoutId) throws Exception {
        // Stores a reply received for the given shout, created now.
        replies.addReceivedReply(new Reply(new JSONObject().put("_id", "r1").put("message_id", shoutId)
                .put("text", "hi").put("created_at", Utils.formatDate(Calendar.getInstance()))));
    }

    private RecyclerView list(FeedActivity feed) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.feed_recycler_view);
        // Measured and laid out at 480 by 2000 pixels, which is tall enough for every row in these
        // tests to be a child that can be read. The coordinates in swipe assume this 480 width.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getText().toString();
    }

    @Test
    public void feedShowsStoredShoutsAndFollowsBroadcasts() throws Exception {
        // s3 is stored last, so it is the newest and comes first. Only s3 has news; s2 has four
        // replies and s1 has none.
        store("s1", "oldest", 0, 0);
        store("s2", "middle", 4, 0);
        store("s3", "newest", 5, 3);
        FeedActivity feed = openFeed();
        RecyclerView list = list(feed);

        assertEquals(3, list.getChildCount());
        View top = list.getChildAt(0);
        assertEquals("newest", text(top, R.id.text));
        assertEquals("#news", text(top, R.id.channel_name));
        assertEquals("ana", text(top, R.id.owner));
        assertEquals("now", text(top, R.id.timeago));
        assertEquals("7", text(top, R.id.listeners_count));
        // With news, the row shows the count of new replies. With no news it shows the total (4),
        // and with no replies at all the whole count layout is gone.
        assertEquals("3 new replies", text(top, R.id.replies_count));
        assertEquals("4", text(list.getChildAt(1), R.id.replies_count));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.replies_count_layout).getVisibility());

        // A shout added goes to the top at once, an updated one shows its news.
        store("s4", "pushed", 0, 0);
        // The step lets the open feed take in the shout that was just added.
        phone.step();
        assertEquals("pushed", text(list(feed).getChildAt(0), R.id.text));
        reply("s1");
        phone.step();
        // One reply on s1 turns its count into the singular form.
        assertTrue(phone.texts().contains("1 new reply"));

        // Tapping the shout with news clears them and opens its detail.
        row(feed, "newest").performClick();
        phone.step();
        // After the tap, the stored news count is 0 and the intent of the opened screen carries
        // s3.
        assertEquals(0, shouts.load("s3").getNewsCount());
        assertEquals("s3", phone.top().getIntent().getStringExtra(IntentExtra.SHOUT_ID.toString()));

        // Back on the feed, a new shout shows once.
        phone.pressBack();
        store("s5", "later", 0, 0);
        phone.step();
        // Counting every text on the phone makes a duplicate row fail, not just a missing one.
        assertEquals(1, Collections.frequency(phone.texts(), "later"));
    }

    @Test
    public void swipingARowDeletesTheShout() throws Exception {
        store("s1", "kept", 0, 0);
        store("s2", "swiped", 0, 0);
        // The reply on s2 lets the test show that deleting a shout also deletes its replies.
        reply("s2");
        FeedActivity feed = openFeed();
        swipe(list(feed), row(feed, "swiped"));
        // The swipe's removal takes time to run, so 500 ms pass before the store is checked.
        phone.idleFor(500);
        assertNull(shouts.load("s2"));
        assertTrue(new RepliesDataSource(app).loadReplies("s2").isEmpty());
        assertNotNull(shouts.load("s1"));
        assertFalse(phone.texts().contains("swiped"));
    }

    @Test
    public void mapShowsTheUserWhereTheLocationIs() throws Exception {
        FeedActivity feed = openFeed();
        GoogleMap map = ((MapFragment) feed.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertFalse(map.getUiSettings().isZoomControlsEnabled());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.location_loading).getVisibility());

        // Until the first fix the loading view shows. The fix hides it and puts one marker at the
        // user's latitude, compared to within 1e-9.
        phone.gpsFix(45.46, 9.19);
        assertEquals(View.GONE, feed.findViewById(R.id.location_loading).getVisibility());
        assertEquals(1, map.getMarkers().size());
        assertEquals(45.46, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        Location next = new Location("gps"); // the next fix, as the location service hands it on
        next.setLatitude(45.47);
        next.setLongitude(9.19);
        new LocationHandler(app).updateLocation(next);
        phone.step();
        // The marker moves to the new fix instead of a second marker being added.
        assertEquals(1, map.getMarkers().size());
        assertEquals(45.47, map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void withoutGoogleMapsTheInstallDialogShows() throws Exception {
        registerDevice();
        // Unlike openFeed, this test does not install Google Maps, so the feed asks for it.
        phone.start(new Intent(app, FeedActivity.class), -1);
        phone.step();
        assertTrue(phone.texts().contains("Install Google Maps"));
    }

    @Test
    public void drawerShowsTheProfileAndOpensEachScreen() throws Exception {
        // The picture uri points at one of the app's drawables, so loading it replaces the default
        // picture.
        new PreferencesDataSource(app).saveUserProfile(UserProfile.newProfile("maria", null,
                "android.resource://com.jalvemex/" + R.drawable.marker_picture));
        ResolveInfo chat = new ResolveInfo(); // an app that takes shared text
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.chat";
        chat.activityInfo.name = "org.chat.Share";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        // Registered for plain-text sharing, so the share item has an app to offer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        FeedActivity feed = openFeed();

        Toolbar toolbar = (Toolbar) feed.findViewById(R.id.toolbar);
        // Clicks each ImageButton in the toolbar, which opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the menu button
            }
        }
        DrawerLayout drawer = (DrawerLayout) feed.findViewById(R.id.drawer_layout);
        // The phone draws no frames, so the drawer's slide is drawn here.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Runs up to 20 rounds of 50 ms, one second of main-looper time, and draws after each
        // round until the drawer reports open.
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            feed.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(phone.texts().contains("maria"));
        ImageView picture = (ImageView) feed.findViewById(R.id.drawer_header_profile_picture);
        // The wait ends once the picture is no longer the default large one, for up to 20 s.
        assertTrue(phone.waitUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId()
                != R.drawable.user_default_picture_large, 20000)); // the stored picture, loaded

        Menu menu = ((NavigationView) feed.findViewById(R.id.navigation_view)).getMenu();
        menu.performIdentifierAction(R.id.drawer_item_share, 0);
        // The share item starts an activity whose EXTRA_INTENT carries the sent intent, and that
        // intent's text must be the share_app string.
        Intent sent = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_app), sent.getStringExtra(Intent.EXTRA_TEXT));

        // Each item opens its screen, and back returns to the feed before the next item is tried.
        menu.performIdentifierAction(R.id.drawer_item_profile, 0);
        phone.step();
        assertTrue(phone.top() instanceof ProfileActivity);
        phone.pressBack();
        menu.performIdentifierAction(R.id.drawer_item_shout, 0);
        phone.step();
        assertTrue(phone.top() instanceof NewShoutActivity);
        phone.pressBack();
        menu.performIdentifierAction(R.id.drawer_item_settings, 0);
        phone.step();
        assertTrue(phone.top() instanceof SettingsActivity);
    }

    @Test
    public void fabNeedsALocation() throws Exception {
        FeedActivity feed = openFeed();
        View fab = feed.findViewById(R.id.new_shout_fab);
        fab.performClick();
        phone.step();
        // With no location yet, the button shows a message instead of opening the new-shout
        // screen.
        assertTrue(phone.texts().contains(app.getString(R.string.no_location_message_shout)));

        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the button shows the no-GPS dialog. The dialog is dismissed so it does not
        // cover what follows.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fab.performClick();
        phone.step();
        assertTrue(phone.texts().contains(app.getString(R.string.no_gps_message)));
        ShadowDialog.getLatestDialog().dismiss();

        // Once a fix gives a location, the button opens the new-shout screen.
        phone.gpsFix(45.46, 9.19);
        fab.performClick();
        phone.step();
        assertTrue(phone.top() instanceof NewShoutActivity);
    }

    @Test
    public void locationPermissionIsAskedUntilGranted() throws Exception {
        // Permissions are refused at first, so the feed explains why it needs location.
        phone.grantPermissions = false;
        openFeed();
        assertTrue(phone.texts().contains(app.getString(R.string.location_permission_message)));

        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Permissions are granted for the retry that the dialog's positive button starts. With GPS
        // off, the no-GPS message follows, then the feed tutorial, whose viewed flag is saved.
        phone.grantPermissions = true;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.step();
        assertTrue(phone.texts().contains(app.getString(R.string.no_gps_message)));
        assertTrue(phone.waitUntil(() -> phone.texts().contains(app.getString(R.string.feed_tutorial)), 3000));
        assertTrue(new PreferencesDataSource(app).feedTutorialAlreadyViewed());

        phone.gpsFix(45.46, 9.19);
        // With permission granted, a fix is saved as the current location.
        assertNotNull(new PreferencesDataSource(app).getCurrentLocation());
    }

    @Test
    public void startUpWork() throws Exception {
        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification already shown and one stored in the database must both be gone once the
        // feed opens.
        notifications.notify(1, new Notification());
        new NotificationsDataSource(app).save(new SingleNotification(store("s1", "old", 0, 0)));
        openFeed();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(new NotificationsDataSource(app).loadAll().isEmpty());

        PreferencesDataSource preferences = new PreferencesDataSource(app);
        // Start-up work runs in the background, so this polls for up to 5 s for a default channel
        // id, a non-empty registration id and a non-zero app version.
        assertTrue(phone.waitUntil(() -> preferences.getDefaultChannelId() != null
                && !preferences.getRegistrationId().isEmpty() && preferences.getAppVersion() != 0, 5000));
        // The stored default id matches the one the server gives, the channel is stored under the
        // name general, and the stored app version is 1.
        String defaultId = new ServerAPI(app).getDefaultChannel().getId();
        assertEquals(defaultId, preferences.getDefaultChannelId());
        assertEquals("general", new ChannelsDataSource(app).load(defaultId).getName());
        assertEquals(1, preferences.getAppVersion());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats every 120000 ms, which is two minutes. Firing it by hand must send the
        // heartbeat broadcast.
        assertEquals(120000, alarm.interval);
        alarm.operation.send();
        phone.step();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.google.android.intent.action.MCS_HEARTBEAT".equals(i.getAction())));

        // The feed turns both broadcasts into messages shown on screen.
        app.sendBroadcast(new Intent(Intents.NO_INTERNET.toString()));
        phone.step();
        assertTrue(phone.texts().contains(app.getString(R.string.no_internet_message)));
        app.sendBroadcast(new Intent(Intents.PLAY_SERVICES_CONNECTION_ERROR.toString()));
        phone.step();
        assertTrue(phone.texts().contains(app.getString(R.string.play_services_connection_error)));
    }

    private void swipe(RecyclerView list, View row) {
        // Starts at x 10 and makes ten moves of 45 px, one every 10 ms, to reach 460; the finger
        // lifts there after 110 ms. These fixed numbers fit the 480-wide layout made by list.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 45, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 460, y, 0));
    }

    private View row(FeedActivity feed, String text) {
        // Lays the list out again and returns the first row whose text view matches, or null when
        // no laid-out row matches.
        RecyclerView list = list(feed);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), R.id.text))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
