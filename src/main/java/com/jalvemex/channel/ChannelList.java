/*
 * Wraps a channel RecyclerView and an optional placeholder view, and switches which one is visible
 * as the adapter's item count moves between zero and nonzero. It reuses the adapter already
 * attached to the RecyclerView, so a ChannelListAdapter must be set before construction. Additions
 * go through the adapter's sorted insert and then scroll to the top, and removals show the
 * placeholder again once the list is empty.
 */
package com.jalvemex.channel;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvemex.entity.Channel;

public class ChannelList {
    private RecyclerView view;
    private View placeholder;
    private ChannelListAdapter adapter;

    public ChannelList(RecyclerView channelRecyclerView, View placeholder) {
        view = channelRecyclerView;
        this.placeholder = placeholder;
        // The cast throws ClassCastException if the RecyclerView holds any other adapter type.
        adapter = (ChannelListAdapter) channelRecyclerView.getAdapter();

        if (placeholder != null && adapter.getItemCount() == 0)
            showPlaceholderAndHideView();
    }

    public void addChannel(Channel channel) {
        if (channel != null) {
            // Only the first add after an empty state finds the placeholder visible; later adds
            // skip the toggle.
            if (placeholder != null && placeholder.getVisibility() == View.VISIBLE)
                hidePlaceholderAndShowView();

            adapter.addChannel(channel);
            // Scrolls to position 0, not to the insert position, so a channel sorted further down
            // may land out of view.
            scrollToTop();
        }
    }

    public Channel remove(int position) {
        Channel channel = adapter.remove(position);

        if (placeholder != null && adapter.getItemCount() == 0)
            showPlaceholderAndHideView();

        return channel;
    }

    private void scrollToTop() {
        view.smoothScrollToPosition(0);
    }

    private void hidePlaceholderAndShowView() {
        placeholder.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    private void showPlaceholderAndHideView() {
        placeholder.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }
}
