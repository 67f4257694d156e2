/*
 * Drives NewShoutActivity inside AppTest's emulated phone. The tests cover opening it from the
 * feed button or directly, enabling send only when there is text, showing the profile dialog first
 * when no username is stored, taking the channel from an intent extra or the picker, counting the
 * nearby listeners, and staying open when a send fails. The static helpers tap, here and
 * storeChannel have package access. Most tests store a device, a location and channels in
 * preferences and the database before opening the screen.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Device;
import com.jalvemex.entity.Shout;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NewShoutActivityTest extends AppTest {

    private final PreferencesDataSource prefs = new PreferencesDataSource(app);

    /** A finger's tap: a non-clickable view ignores it. */
    static void tap(View view) {
        // Down and up carry the same down time t, and the up comes 50 ms later at point (1, 1)
        // inside the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static Location here() {
        Location location = new Location("gps");
        location.setLatitude(45.46);
        location.setLongitude(9.19);
        return location;
    }

    static Channel storeChannel(String id, String name) {
        Channel channel = new Channel();
        channel.setId(id);
        channel.setName(name);
        // This helper is static, so it cannot use the instance field app and fetches the
        // application from RuntimeEnvironment instead.
        new ChannelsDataSource(RuntimeEnvironment.getApplication()).save(channel);
        return channel;
    }

    private NewShoutActivity openNewShout(Intent intent) {
        // A null intent opens the screen with no extras, so no channel is preset.
        return (NewShoutActivity) phone.start(intent != null ? intent : new Intent(app, NewShoutActivity.class), -1);
    }

    private void type(String text) {
        ((EditText) phone.top().findViewById(R.id.new_shout_text)).setText(text);
    }

    @Test
    public void shoutFromMainScreenGoesToDefaultChannelAndIsStoredAsOwn() throws Exception {
        registerDevice();
        phone.launchApp();
        // Waits up to 5000 ms for the feed to be on top and a default channel id to be stored,
        // because the last assertions compare the shout's channel with that id.
        assertTrue(phone.waitUntil(() -> phone.top() instanceof FeedActivity && prefs.getDefaultChannelId() != null, 5000));
        prefs.saveCurrentLocation(here());
        prefs.saveUserProfile(UserProfile.newProfile("ann"));

        tap(phone.top().findViewById(R.id.new_shout_fab));
        phone.step();
        assertTrue(phone.top() instanceof NewShoutActivity);
        // The default channel's name is shown with a leading hash.
        assertTrue(phone.texts().contains("#general"));
        View send = phone.top().findViewById(R.id.new_shout_send_button);
        // Send follows the text field: it is not clickable while the field is empty, is clickable
        // after typing, and is not clickable again once the field is cleared.
        assertFalse(send.isClickable());
        type("hello");
        assertTrue(send.isClickable());
        type("");
        assertFalse(send.isClickable());
        type("hello");
        tap(send);

        assertTrue(phone.waitUntil(() -> phone.top() instanceof FeedActivity, 5000));
        Shout shout = new ShoutsDataSource(app).loadAll().get(0);
        assertEquals("hello", shout.getText());
        assertEquals("ann", shout.getUserName());
        assertTrue(shout.isFromCurrentUser());
        assertEquals(prefs.getDefaultChannelId(), shout.getChannelId());
        // Sending also records when the channel was used.
        assertNotNull(new ChannelsDataSource(app).load(shout.getChannelId()).getUsedAt());
    }

    @Test
    public void withoutUsernameTheProfileDialogComesFirstThenTheShoutIsSent() throws Exception {
        registerDevice();
        prefs.saveCurrentLocation(here());
        storeChannel("c1", "news");
        // No username is saved in this test, so tapping send opens ProfileDialogActivity instead
        // of sending.
        NewShoutActivity newShout = openNewShout(null);
        type("hi");
        tap(newShout.findViewById(R.id.new_shout_send_button));
        phone.step();
        assertTrue(phone.top() instanceof ProfileDialogActivity);

        tap(phone.top().findViewById(R.id.edit_user_name_button));
        phone.step();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText("bob");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.step();
        // After the name is saved, the dialog's own send button sends the shout that was waiting
        // on the screen.
        tap(phone.top().findViewById(R.id.send_shout_or_reply_button));
        phone.step();

        assertTrue(phone.waitUntil(() -> newShout.isFinishing(), 5000));
        Shout shout = new ShoutsDataSource(app).loadAll().get(0);
        assertEquals("bob", shout.getUserName());
        // With no channel in the intent and c1 as the only stored channel, the shout goes to c1.
        assertEquals("c1", shout.getChannelId());
    }

    @Test
    public void channelComesFromTheIntentOrFromTheChannelPicked() throws Exception {
        storeChannel("c1", "news");
        storeChannel("c2", "art");
        // The CHANNEL_ID extra preselects c1, which is shown as "#news".
        Intent intent = new Intent(app, NewShoutActivity.class).putExtra(IntentExtra.CHANNEL_ID.toString(), "c1");
        NewShoutActivity newShout = openNewShout(intent);
        TextView name = (TextView) newShout.findViewById(R.id.channel_name_text);
        assertEquals("#news", name.getText().toString());

        tap(newShout.findViewById(R.id.channel_area));
        phone.step();
        assertTrue(phone.top() instanceof SelectChannelActivity);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) phone.top().findViewById(R.id.channel_recycler_view);
        // The first row of the picker is c2, "art", as the later name assertion shows.
        tap(list.getChildAt(0));
        phone.step();

        // Picking finishes the picker and returns to the same screen instance, whose channel label
        // now reads "#art".
        assertEquals(newShout, phone.top());
        assertEquals("#art", name.getText().toString());
        // Back from the picker, the screen still listens once for failures.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intents.NO_INTERNET.toString())).size());
    }

    @Test
    public void listenerCountLeavesOutTheUser() throws Exception {
        Device me = registerDevice();
        prefs.saveCurrentLocation(here());
        storeChannel("c1", "news");
        assertEquals("No one nearby will hear this", countShown());
        // Putting the user's own device on the server leaves the count at zero, so the count
        // leaves out the user.
        placeOnServer(me);
        assertEquals("No one nearby will hear this", countShown());
        // Each new device placed at the same location adds one listener: 1, then 2.
        placeOnServer(new ServerAPI(app).createDevice());
        assertEquals("1 person nearby will hear this", countShown());
        placeOnServer(new ServerAPI(app).createDevice());
        assertEquals("2 people nearby will hear this", countShown());
    }

    private String countShown() {
        // Each call opens a new screen and waits until the "Counting listeners…" placeholder is
        // replaced by a result.
        NewShoutActivity newShout = openNewShout(null);
        TextView count = (TextView) newShout.findViewById(R.id.new_shout_listeners_count);
        assertTrue(phone.waitUntil(() -> !count.getText().toString().equals("Counting listeners…"), 5000));
        return count.getText().toString();
    }

    private void placeOnServer(Device device) throws Exception {
        Device mine = prefs.getDevice();
        // Swaps the stored device so that updateLocation reports this location for the given
        // device, then restores the user's own device. Without the restore, later calls would act
        // as the other device.
        prefs.saveDevice(device);
        new ServerAPI(app).updateLocation(here());
        prefs.saveDevice(mine);
    }

    @Test
    public void withoutServerCountIsBlankAndSendCanBeRetried() throws Exception {
        // A device that was never registered: the count request fails, the count is left blank,
        // and a no-internet message appears.
        prefs.saveDevice(new Device("d1", "k1"));
        prefs.saveCurrentLocation(here());
        prefs.saveUserProfile(UserProfile.newProfile("ann"));
        storeChannel("c1", "news");
        NewShoutActivity newShout = openNewShout(null);
        TextView count = (TextView) newShout.findViewById(R.id.new_shout_listeners_count);
        assertTrue(phone.waitUntil(() -> count.getText().length() == 0, 5000));
        assertTrue(phone.texts().contains("No internet connection"));

        type("hello");
        View send = newShout.findViewById(R.id.new_shout_send_button);
        tap(send);
        phone.step();
        // Waits for the send button to be visible again after the failed send.
        assertTrue(phone.waitUntil(() -> send.getVisibility() == View.VISIBLE, 5000));
        assertTrue(send.isClickable());
        assertFalse(newShout.isFinishing());
        // The failed send leaves the screen open and stores no shout.
        assertTrue(new ShoutsDataSource(app).loadAll().isEmpty());
    }
}
