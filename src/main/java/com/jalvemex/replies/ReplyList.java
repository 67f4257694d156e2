/*
 * Wraps a RecyclerView whose adapter is a ReplyAdapter, adding replies in time order and scrolling
 * to the last row.
 */
package com.jalvemex.replies;

import android.support.v7.widget.RecyclerView;

import com.jalvemex.entity.Reply;

public class ReplyList {

    private ReplyAdapter adapter;
    private RecyclerView view;

    public ReplyList(RecyclerView view) {
        this.view = view;
        // The view's adapter must already be a ReplyAdapter when this runs, or the cast throws
        // ClassCastException.
        this.adapter = (ReplyAdapter) view.getAdapter();
    }

    public void add(Reply reply) {
        this.adapter.addReply(reply);
        scrollToBottom();
    }

    public void scrollToBottom() {
        if (adapter.getItemCount() > 0) {
            // With n items the last index is n - 1, and the check keeps an empty list from
            // scrolling to -1.
            view.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }
}
