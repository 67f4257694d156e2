/*
 * Backs a RecyclerView with a list of channels kept sorted by name, ignoring case. Each row shows
 * the name with Channel.SYMBOL in front and a relative time from the channel's used-at value.
 * Inserts find their sorted slot by a linear scan, and removals notify the view so it animates and
 * rebinds the following rows.
 */
package com.jalvemex.channel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvemex.R;
import com.jalvemex.entity.Channel;
import com.jalvemex.utils.Utils;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {
    /**
     * Stored as passed in and returned as is by getChannels, so the caller and this adapter share
     * one list; changing it elsewhere bypasses the notify calls.
     */
    private List<Channel> channels;

    public ChannelListAdapter(List<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_item, viewGroup, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int i) {
        Channel channel = channels.get(i);
        holder.nameText.setText(Channel.SYMBOL + channel.getName());
        // The context is taken from the bound view, so binding needs no stored context.
        holder.timeagoText.setText(Utils.getTimeAgo(channel.getUsedAt(), holder.nameText.getContext()));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public void addChannel(Channel channel) {
        int position = findIndexFor(channel);
        channels.add(position, channel);
        notifyItemInserted(position);
    }

    // Keeps the list sorted by name, ignoring case
    private int findIndexFor(Channel channel) {
        int i = 0;

        // Stops at the first name that sorts strictly after the new one, so equal names go after
        // existing ones. Example: with "alpha", "Beta", "gamma", inserting "beta" passes alpha and
        // Beta (compare gives 0), stops at gamma, and returns 2. The cost is linear in the list
        // size.
        while (i < channels.size() && channels.get(i).getName().compareToIgnoreCase(channel.getName()) <= 0)
            i++;

        return i;
    }

    public Channel remove(int position) {
        Channel channel = null;

        // An out-of-range position returns null and leaves the list and view unchanged.
        if (position >= 0 && position < channels.size()) {
            channel = channels.get(position);
            channels.remove(position);
            notifyItemRemoved(position);
            // Marks the rows from the removed position onward as changed so their bound positions
            // are refreshed.
            notifyItemRangeChanged(position, getItemCount());
        }

        return channel;
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameText;
        protected TextView timeagoText;

        public ChannelViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.name);
            timeagoText = (TextView) v.findViewById(R.id.timeago);
        }
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
