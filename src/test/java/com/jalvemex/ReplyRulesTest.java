/*
 * Checks ReplyController's rules for storing replies. A reply is accepted only if its shout is
 * stored and its id is new; a received reply raises the shout's reply and news counts, and the
 * user's own reply raises only the reply count. Also checks that ReplyAdapter places added replies
 * in creation-time order.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ReplyController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.RepliesDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.replies.ReplyAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ReplyRulesTest extends AppTest {

    /**
     * Each reply is created at 10:minute UTC on one fixed day, so the minute sets the order; its
     * text equals its id.
     */
    private static Reply reply(String id, String shoutId, int minute) throws Exception {
        return new Reply(new JSONObject().put("_id", id).put("message_id", shoutId)
                .put("created_at", String.format("2020-01-01T10:%02d:00+0000", minute)).put("text", id));
    }

    private static List<String> ids(List<Reply> replies) {
        List<String> ids = new ArrayList<>();
        for (Reply reply : replies) ids.add(reply.getId());
        return ids;
    }

    @Test
    public void controllerAcceptsOnlyNewRepliesToStoredShouts() throws Exception {
        ShoutController shouts = new ShoutController(new ShoutsDataSource(app),
                new ChannelController(new ChannelsDataSource(app), app), app);
        ReplyController replies = new ReplyController(new RepliesDataSource(app), shouts, app);
        shouts.addReceivedShout(new Shout(new JSONObject().put("_id", "s").put("channel_id", "c")
                .put("channel_name", "general").put("created_at", "2020-01-01T09:00:00+0000")));

        // A reply to a shout that is not stored is rejected and not saved.
        assertFalse(replies.addReceivedReply(reply("r0", "unknown", 1)));
        assertNull(replies.load("r0"));

        assertTrue(replies.addReceivedReply(reply("r2", "s", 2)));
        // A repeated id returns false and leaves both counts at 1.
        assertFalse(replies.addReceivedReply(reply("r2", "s", 2)));
        assertEquals(1, shouts.load("s").getRepliesCount());
        assertEquals(1, shouts.load("s").getNewsCount());

        // An own reply counts as a reply but not as news.
        assertTrue(replies.addCurrentUserReply(reply("r1", "s", 1)));
        assertFalse(replies.addCurrentUserReply(reply("r1", "s", 1)));
        assertEquals(2, shouts.load("s").getRepliesCount());
        assertEquals(1, shouts.load("s").getNewsCount());

        // loadAll gives time order: r1 at minute 1 comes before r2 at minute 2, although r1 was
        // added later.
        assertEquals(Arrays.asList("r1", "r2"), ids(replies.loadAll("s")));
    }

    @Test
    public void adapterKeepsRepliesInTimeOrder() throws Exception {
        ReplyAdapter adapter = new ReplyAdapter(new ArrayList<>(Arrays.asList(
                reply("a", "s", 1), reply("b", "s", 2), reply("c", "s", 3))));
        // b2 has the same minute as b and goes after it, so on a tie the reply already present
        // comes first.
        adapter.addReply(reply("b2", "s", 2));
        adapter.addReply(reply("first", "s", 0));
        adapter.addReply(reply("last", "s", 9));
        assertEquals(Arrays.asList("first", "a", "b", "b2", "c", "last"), ids(adapter.getReplies()));
    }
}
