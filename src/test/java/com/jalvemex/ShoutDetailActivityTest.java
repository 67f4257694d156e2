/*
 * Drives ShoutDetailActivity for a shout that came through the server. The tests cover showing the
 * shout with its listeners sentence and replies, clearing its news count, sending a reply only
 * after a location fix is stored, showing the profile dialog first when no username is set, and
 * keeping the text when a send fails. Shouts and replies go through the controllers held as
 * fields. Each test follows the same order: register, receive the shout, open the screen, store a
 * location fix, then send.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ReplyController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Shout;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.location.LocationTrackerService;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.RepliesDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class ShoutDetailActivityTest extends AppTest {

    private final PreferencesDataSource prefs = new PreferencesDataSource(app);
    private final ShoutController shouts = new ShoutController(new ShoutsDataSource(app),
            new ChannelController(new ChannelsDataSource(app), app), app);
    private final ReplyController replies = new ReplyController(new RepliesDataSource(app), shouts, app);
    /**
     * One Location is shared: receivedShout sets it to (45, 9), and the shout and reply calls pass
     * it on.
     */
    private final Location here = new Location("test");
    private ShoutDetailActivity detail;

    /** A shout from Ann that reached this phone, which stands at (45, 9) and so is its one listener. */
    private Shout receivedShout(String text) throws Exception {
        here.setLatitude(45);
        here.setLongitude(9);
        new ServerAPI(app).updateLocation(here);
        Shout shout = new ServerAPI(app).sendShout(text, "Ann", null, here, 500, null);
        // A news count of 1 lets the first test check that opening the screen clears it.
        shout.setNewsCount(1);
        shouts.addReceivedShout(shout);
        return shout;
    }

    private void open(Shout shout) {
        detail = (ShoutDetailActivity) phone.start(new Intent(app, ShoutDetailActivity.class)
                .putExtra(IntentExtra.SHOUT_ID.toString(), shout.getId()), -1);
        phone.step();
    }

    /** A new location, as the app's location tracking stores it. */
    private void locationFix() {
        // Starts the location tracking service, then feeds a GPS fix at (45.001, 9.001), close to
        // the shout's spot, which the app stores as the current location.
        app.startService(new Intent(app, LocationTrackerService.class));
        phone.step();
        phone.gpsFix(45.001, 9.001);
    }

    private void typeAndSend(String text) {
        replyField().setText(text);
        detail.findViewById(R.id.new_reply_send_button).performClick();
        phone.step();
    }

    private EditText replyField() {
        return (EditText) detail.findViewById(R.id.new_reply_text);
    }

    private int shown(String text) {
        // Counts how often a text appears on screen, so a reply shown twice would be caught.
        return Collections.frequency(phone.texts(), text);
    }

    @Test
    public void showsTheShoutAndSendsAReplyOnceALocationIsStored() throws Exception {
        registerDevice();
        Shout shout = receivedShout("Anyone at the station?");
        replies.addReceivedReply(new ServerAPI(app).sendReply(shout.getId(), "Yes, me", "Bob", null, here));
        prefs.saveUserProfile(UserProfile.newProfile("Me"));

        open(shout);
        assertTrue(phone.texts().containsAll(Arrays.asList("Anyone at the station?", "Ann", "#general",
                "now", "You and Bob heard this shout", "Bob", "Yes, me")));
        ImageView picture = (ImageView) detail.findViewById(R.id.user_picture);
        // The picture load is given up to 20000 ms.
        assertTrue(phone.waitUntil(() -> picture.getDrawable() != null, 20000));
        assertEquals(0, shouts.load(shout.getId()).getNewsCount());
        assertNull(prefs.getCurrentLocation());

        // No location stored since the screen opened: the tap sends nothing.
        typeAndSend("On my way");
        // The tap without a stored location saves no reply, and only Bob's remains.
        assertEquals(1, replies.loadAll(shout.getId()).size());

        locationFix();
        // The text typed before is still in the field, so this second tap sends it.
        detail.findViewById(R.id.new_reply_send_button).performClick();
        assertTrue(phone.waitUntil(() -> replies.loadAll(shout.getId()).size() == 2, 5000));
        assertTrue(replies.loadAll(shout.getId()).stream().anyMatch(r -> r.getText().equals("On my way")));
        assertEquals(2, shouts.load(shout.getId()).getRepliesCount());
        // After the reply is saved, the field is cleared, and the reply appears only once.
        assertEquals("", replyField().getText().toString());
        assertEquals(1, shown("On my way"));
    }

    @Test
    public void withoutUsernameTheProfileDialogComesFirst() throws Exception {
        registerDevice();
        Shout shout = receivedShout("Lost keys?");
        open(shout);
        locationFix();

        typeAndSend("Found them");
        ProfileDialogActivity dialog = (ProfileDialogActivity) phone.top();
        View send = dialog.findViewById(R.id.send_shout_or_reply_button);
        // The dialog's send button is disabled and drawn at half opacity until a name exists.
        assertFalse(send.isEnabled());
        assertEquals(0.5f, send.getAlpha(), 0);

        dialog.findViewById(R.id.edit_user_name_button).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.user_name)).setText("Me");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.step();
        assertTrue(send.isEnabled());
        assertEquals(1f, send.getAlpha(), 0);

        send.performClick();
        phone.step();
        // Sending from the dialog returns to the same detail screen.
        assertTrue(phone.top() == detail);
        assertTrue(phone.waitUntil(() -> replies.loadAll(shout.getId()).size() == 1, 5000));
        assertEquals("Me", replies.loadAll(shout.getId()).get(0).getUserName());
        assertEquals("", replyField().getText().toString());
        assertEquals(1, shown("Found them"));
    }

    @Test
    public void failedReplyKeepsTheTextAndOtherShoutsRepliesStayOut() throws Exception {
        // startServer gives a stub server that this test stops before the send, so the reply
        // fails.
        StubServer server = startServer();
        prefs.saveDevice(new ServerAPI(app).createDevice());
        Shout shout = receivedShout("Quiet here");
        Shout other = receivedShout("Elsewhere");
        prefs.saveUserProfile(UserProfile.newProfile("Me"));
        open(shout);

        replies.addReceivedReply(new ServerAPI(app).sendReply(other.getId(), "Not here", "Bob", null, here));
        phone.step();
        // A reply to another shout is not shown on this screen.
        assertEquals(0, shown("Not here"));

        locationFix();
        server.stop();
        typeAndSend("Hello?");
        View button = detail.findViewById(R.id.new_reply_send_button);
        // After the failure, the send button is visible again at full opacity, the text stays in
        // the field, and no reply is stored.
        assertTrue(phone.waitUntil(() -> button.getVisibility() == View.VISIBLE, 5000));
        assertEquals(1f, button.getAlpha(), 0);
        assertEquals("Hello?", replyField().getText().toString());
        assertTrue(replies.loadAll(shout.getId()).isEmpty());
    }
}
