/*
 * Stores shouts and their echoes through ShoutsDataSource, sending SHOUT_ADDED, SHOUT_UPDATED or
 * ECHO_ADDED broadcasts with the shout id. Shouts are deduplicated by id. After a new shout is
 * saved, its channel is either marked as used (own shouts) or created if missing (received
 * shouts), through ChannelController. Echoes attach to a stored shout, or bring their shout in
 * when it is not stored yet.
 */
package com.jalvemex.controller;

import android.content.Context;
import android.content.Intent;

import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Shout;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.persistence.ShoutsDataSource;

import java.util.List;

public class ShoutController {
    private ShoutsDataSource dataSource;
    private ChannelController channelController;
    private Context applicationContext;

    public ShoutController(ShoutsDataSource dataSource,
                           ChannelController channelController,
                           Context applicationContext) {
        this.dataSource = dataSource;
        this.channelController = channelController;
        this.applicationContext = applicationContext;
    }

    /**
     * The channel must already be stored, since updateUsedAt loads it by id and sets the time on
     * that copy.
     */
    public void addCurrentUserShout(Shout shout) {
        boolean shoutAdded = addShout(shout);

        if (shoutAdded) channelController.updateUsedAt(getChannel(shout));
    }

    public void addReceivedShout(Shout shout) {
        boolean shoutAdded = addShout(shout);

        // A received shout may belong to a channel not seen before, so the channel is added if
        // missing, with its own CHANNEL_ADDED broadcast.
        if (shoutAdded) channelController.addChannelIfNotExists(getChannel(shout));
    }

    private boolean addShout(Shout shout) {
        boolean shoutAdded;

        // A shout whose id is already stored is ignored, so the channel step in both callers runs
        // only for new shouts.
        if (!contains(shout)) {
            dataSource.save(shout);
            sendShoutAddedBroadcast(shout);
            shoutAdded = true;
        }
        else {
            shoutAdded = false;
        }

        return shoutAdded;
    }

    /**
     * Builds a channel holding only the id and name carried by the shout; used-at and other fields
     * stay at their defaults.
     */
    private Channel getChannel(Shout shout) {
        Channel channel = new Channel();
        channel.setId(shout.getChannelId());
        channel.setName(shout.getChannelName());

        return channel;
    }

    private void sendShoutAddedBroadcast(Shout shout) {
        Intent intent = new Intent(Intents.SHOUT_ADDED.toString());
        intent.putExtra(IntentExtra.SHOUT_ID.toString(), shout.getId());
        sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        if (applicationContext != null) applicationContext.sendBroadcast(intent);
    }

    public boolean contains(Shout shout) {
        Shout storedShout = dataSource.load(shout.getId());
        return storedShout != null;
    }

    public Shout load(String shoutId) {
        return dataSource.load(shoutId);
    }

    public void update(Shout shout) {
        dataSource.update(shout);
        sendShoutUpdatedBroadcast(shout);
    }

    /**
     * Same as update, except that the data source's no-updated-at path is used.
     */
    public void updateWithoutChangingUpdatedAt(Shout shout) {
        dataSource.updateWithoutChangingUpdatedAt(shout);
        sendShoutUpdatedBroadcast(shout);
    }

    public void clearNewsCount(Shout shout) {
        // The counter is reset on the passed object before it is written, so the caller's copy
        // matches storage.
        shout.clearNewsCount();
        dataSource.updateWithoutChangingUpdatedAt(shout);
        sendShoutUpdatedBroadcast(shout);
    }

    private void sendShoutUpdatedBroadcast(Shout shout) {
        Intent intent = new Intent(Intents.SHOUT_UPDATED.toString());
        intent.putExtra(IntentExtra.SHOUT_ID.toString(), shout.getId());
        sendBroadcast(intent);
    }

    /**
     * Looks up the stored shout by the id on the echo's own shout object.
     */
    public void addEcho(Echo echo) {
        Shout storedShout = dataSource.load(echo.getShout().getId());

        if (storedShout != null) {
            if (!storedShout.contains(echo)) {
                storedShout.addReceivedEcho(echo);
                // The total echo count is copied from the echo's shout, so the stored total
                // follows the incoming value rather than being raised by one.
                storedShout.setTotalEchoCount(echo.getShout().getTotalEchoCount());
                dataSource.update(storedShout);
                // This path sends ECHO_ADDED, not SHOUT_UPDATED, though the shout is updated.
                sendEchoAddedBroadcast(echo);
            }
        }
        else {
            // Unknown shout: the echo's shout is stored with the echo attached and announced as
            // SHOUT_ADDED. Because addShout is called directly, no channel is created for it.
            Shout shoutWithEcho = echo.getShout();
            shoutWithEcho.addReceivedEcho(echo);
            addShout(shoutWithEcho);
        }
    }

    private void sendEchoAddedBroadcast(Echo echo) {
        Intent intent = new Intent(Intents.ECHO_ADDED.toString());
        intent.putExtra(IntentExtra.SHOUT_ID.toString(), echo.getShout().getId());
        sendBroadcast(intent);
    }

    public boolean contains(Echo echo) {
        Shout storedShout = dataSource.load(echo.getShout().getId());
        // False both when the shout is not stored and when it is stored without this echo.
        return storedShout != null && storedShout.contains(echo);
    }

    public List<Shout> loadAll() {
        return dataSource.loadAll();
    }

    public void delete(Shout shout) {
        // Deletion sends no broadcast, unlike adds and updates.
        dataSource.delete(shout);
    }
}
