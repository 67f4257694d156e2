/*
 * Calls ShoutController.addEcho directly with echoes built from JSON, then checks the
 * ShoutsDataSource row and the broadcasts sent. The first echo of an unknown shout stores that
 * shout and broadcasts SHOUT_ADDED. A later echo of the same shout is merged in, taking its echo
 * count and sender, and broadcasts ECHO_ADDED. An echo whose id was already seen changes neither
 * the count nor either broadcast tally.
 */
package com.jalvemex.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jalvemex.AppTest;
import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Shout;
import com.jalvemex.intent.Intents;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.ShoutsDataSource;

import org.json.JSONObject;
import org.junit.Test;

public class AddEchoTest extends AppTest {

    /**
     * Every echo wraps the same shout s1, so the echoes differ only in their own id and sender.
     * echoCount becomes the shout's echo_count, which the merge carries over as the total.
     */
    private static Echo echo(String id, String user, int echoCount) throws Exception {
        return new Echo(new JSONObject().put("_id", id).put("user_name", user).put("loc", "[45.1,9.1]")
                .put("message", new JSONObject().put("_id", "s1").put("text", "Hi all").put("echo_count", echoCount)));
    }

    /**
     * Counts every broadcast the app has sent so far with a matching action, so the tallies add up
     * across the whole test.
     */
    private long broadcasts(Intents action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.toString().equals(i.getAction())).count();
    }

    @Test
    public void echoAddsItsShoutOrMergesIntoTheStoredOne() throws Exception {
        ShoutsDataSource shouts = new ShoutsDataSource(app);
        // The controller writes through the same ShoutsDataSource that the test reads back with
        // load.
        ShoutController controller = new ShoutController(shouts, new ChannelController(new ChannelsDataSource(app), app), app);

        controller.addEcho(echo("e1", "Cid", 1));
        Shout stored = shouts.load("s1");
        assertEquals("Hi all", stored.getText());
        assertEquals("Cid", stored.getLastReceivedEcho().getUserName());
        assertEquals(1, broadcasts(Intents.SHOUT_ADDED));

        controller.addEcho(echo("e2", "Dan", 5));
        stored = shouts.load("s1");
        assertEquals(5, stored.getTotalEchoCount());
        assertEquals("Dan", stored.getLastReceivedEcho().getUserName());
        assertEquals(1, broadcasts(Intents.ECHO_ADDED));

        // The same echo again changes nothing.
        controller.addEcho(echo("e2", "Dan", 6));
        // Echo e2 came back with count 6, yet the total stays at 5, so a repeated echo id is
        // dropped before its count is applied.
        assertEquals(5, shouts.load("s1").getTotalEchoCount());
        assertEquals(1, broadcasts(Intents.ECHO_ADDED));
        assertEquals(1, broadcasts(Intents.SHOUT_ADDED));
    }
}
