/*
 * Fetches the default channel once, through GetDefaultChannelTask, and stores it locally under a
 * name from app resources. The task reports back through the listener methods here. The saved
 * default channel id in preferences acts as the flag that stops later fetches.
 */
package com.jalvemex.channel;

import android.content.Context;

import com.jalvemex.R;
import com.jalvemex.controller.ChannelController;
import com.jalvemex.entity.Channel;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.task.GetDefaultChannelListener;
import com.jalvemex.task.GetDefaultChannelTask;

public class DefaultChannelLoader implements GetDefaultChannelListener {
    private Context context;
    private PreferencesDataSource preferencesDataSource;
    private ChannelController channelController;

    public DefaultChannelLoader(Context context) {
        this.context = context;
        preferencesDataSource = new PreferencesDataSource(context);
        channelController = new ChannelController(new ChannelsDataSource(context), context);
    }

    public void loadIfNotLoaded() {
        // Starts the task only while no default id is saved; after a success every later call does
        // nothing.
        if (preferencesDataSource.getDefaultChannelId() == null)
            new GetDefaultChannelTask(this, context).execute();
    }

    @Override
    public void onSuccess(Channel channel) {
        // The name from the response is replaced by the local resource string before it is stored.
        channel.setName(context.getString(R.string.default_channel_name));
        channelController.addChannelIfNotExists(channel);
        // The id is saved only after the channel is added; onError saves nothing, so the next
        // loadIfNotLoaded starts the task again.
        preferencesDataSource.saveDefaultChannelId(channel.getId());
    }

    @Override
    public void onError() {

    }
}
