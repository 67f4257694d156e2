/*
 * Checks the channel and shout rules that sit below the screens: the channel list adapter's
 * ordering, and how the controllers store channels and shouts, mark a channel as used and
 * broadcast. The shout controller works through the same channel controller and database that the
 * tests read, so a shout stored through one shows its effect on channels read through the other.
 * Broadcasts are counted from those that Robolectric recorded for the application.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvemex.channel.ChannelListAdapter;
import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Shout;
import com.jalvemex.intent.Intents;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.ShoutsDataSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChannelRulesTest extends AppTest {

    private final ChannelsDataSource channels = new ChannelsDataSource(app);
    private final ChannelController channelController = new ChannelController(channels, app);
    private final ShoutController shoutController = new ShoutController(new ShoutsDataSource(app), channelController, app);

    private static Channel channel(String id, String name) {
        Channel channel = new Channel();
        channel.setId(id);
        channel.setName(name);
        return channel;
    }

    private static Shout shout(String id, String channelId, String channelName) {
        Shout shout = new Shout();
        shout.setId(id);
        shout.setChannelId(channelId);
        shout.setChannelName(channelName);
        return shout;
    }

    /**
     * Counts the broadcasts sent so far whose action equals the given intent's name; broadcasts
     * with any other action are skipped.
     */
    private int broadcasts(Intents action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.toString().equals(intent.getAction())) count++;
        }
        return count;
    }

    @Test
    public void adapterInsertsByNameIgnoringCase() {
        List<Channel> list = new ArrayList<>();
        list.add(channel("1", "art"));
        list.add(channel("2", "news"));
        ChannelListAdapter adapter = new ChannelListAdapter(list);
        // The starting list is already in order. Music goes between art and news, zoo goes last,
        // Art goes after the equal art, and a goes first, which gives the expected string.
        adapter.addChannel(channel("3", "Music"));
        adapter.addChannel(channel("4", "zoo"));
        adapter.addChannel(channel("5", "Art"));
        adapter.addChannel(channel("6", "a"));
        StringBuilder names = new StringBuilder();
        for (Channel c : adapter.getChannels()) names.append(c.getName()).append(' ');
        assertEquals("a art Art Music news zoo ", names.toString());
    }

    @Test
    public void channelIsAddedOnceWithOneBroadcast() {
        channelController.addChannelIfNotExists(channel("c1", "news"));
        // This call has the same id and another name. It stores nothing and sends no broadcast, so
        // the first name stays.
        channelController.addChannelIfNotExists(channel("c1", "other"));
        assertEquals(1, channels.loadAll().size());
        assertEquals("news", channels.load("c1").getName());
        assertEquals(1, broadcasts(Intents.CHANNEL_ADDED));
    }

    @Test
    public void ownShoutMarksItsChannelUsedAndDuplicatesAreDropped() {
        channels.save(channel("c1", "news"));
        channels.save(channel("c2", "art"));
        shoutController.addCurrentUserShout(shout("s1", "c2", "art"));
        // The second call repeats the id s1 and is dropped. Only c2, the channel of the stored
        // shout, gets a used time, which makes it the recently used channel.
        shoutController.addCurrentUserShout(shout("s1", "c2", "art"));
        assertEquals(1, shoutController.loadAll().size());
        assertEquals(1, broadcasts(Intents.SHOUT_ADDED));
        assertNull(channels.load("c1").getUsedAt());
        assertNotNull(channels.load("c2").getUsedAt());
        assertEquals("art", channelController.loadRecentlyUsed().getName());
    }

    @Test
    public void receivedShoutAddsItsChannelOnlyWhenTheShoutIsNew() {
        shoutController.addReceivedShout(shout("s1", "c9", "music"));
        assertEquals("music", channels.load("c9").getName());
        // The channel is deleted after the first shout arrives. Receiving the same shout again
        // neither stores it twice nor brings the channel back.
        channels.delete(channels.load("c9"));
        shoutController.addReceivedShout(shout("s1", "c9", "music"));
        assertTrue(channels.loadAll().isEmpty());
        assertEquals(1, shoutController.loadAll().size());
    }
}
