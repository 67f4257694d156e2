/*
 * Sits between callers and ChannelsDataSource for channel storage. New channels are saved only if
 * their id is not yet stored, and each new one triggers a CHANNEL_ADDED broadcast carrying its id.
 * The other methods pass straight through to the data source, except updateUsedAt, which stamps
 * the stored copy with the current time.
 */
package com.jalvemex.controller;

import android.content.Context;
import android.content.Intent;

import com.jalvemex.entity.Channel;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.persistence.ChannelsDataSource;

import java.util.Calendar;
import java.util.List;

public class ChannelController {
    private ChannelsDataSource dataSource;
    private Context applicationContext;

    public ChannelController(ChannelsDataSource dataSource, Context applicationContext) {
        this.dataSource = dataSource;
        this.applicationContext = applicationContext;
    }

    public void addChannelIfNotExists(Channel channel) {
        // A duplicate id is skipped silently, with no save and no broadcast.
        if (!contains(channel)) {
            dataSource.save(channel);
            sendChannelAddedBroadcast(channel);
        }
    }

    private void sendChannelAddedBroadcast(Channel channel) {
        Intent intent = new Intent(Intents.CHANNEL_ADDED.toString());
        intent.putExtra(IntentExtra.CHANNEL_ID.toString(), channel.getId());
        sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        // With a null context the data is still saved, but no broadcast is sent.
        if (applicationContext != null) applicationContext.sendBroadcast(intent);
    }

    public boolean contains(Channel channel) {
        // Presence is judged only by id: a stored channel with the same id counts even if its name
        // differs.
        Channel storedChannel = dataSource.load(channel.getId());
        return storedChannel != null;
    }

    public Channel load(String channelId) {
        return dataSource.load(channelId);
    }

    public Channel loadRecentlyUsed() {
        return dataSource.loadRecentlyUsed();
    }

    public List<Channel> loadAll() {
        return dataSource.loadAll();
    }

    public void delete(Channel channel) {
        dataSource.delete(channel);
    }

    public void updateUsedAt(Channel channel) {
        if (channel != null) {
            // The channel must already be stored. Only the stored copy gets the new time, so other
            // fields of the passed object are ignored.
            Channel storedChannel = dataSource.load(channel.getId());
            storedChannel.setUsedAt(Calendar.getInstance());
            dataSource.update(storedChannel);
        }
    }
}
