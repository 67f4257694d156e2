/*
 * Wraps a RecyclerView backed by a FeedAdapter and an optional placeholder view. Adds, updates and
 * removals are passed to the adapter. The wrapper switches between the list and the placeholder as
 * the list fills or empties, and after adds and updates it scrolls to the top.
 */
package com.jalvemex.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvemex.entity.Shout;

public class Feed {

    private FeedAdapter adapter;
    private View placeholder;
    private RecyclerView view;

    public Feed(RecyclerView feedRecyclerView, View placeholder) {
        this.view = feedRecyclerView;
        this.placeholder = placeholder;
        // The RecyclerView must already have a FeedAdapter set, or this cast fails.
        this.adapter = (FeedAdapter) feedRecyclerView.getAdapter();

        if (placeholder != null && adapter.getItemCount() == 0) {
            showPlaceholderAndHideView();
        }
    }

    public void addShout(Shout shout) {
        if (shout == null) {
            return;
        }

        // The placeholder is swapped out before inserting, so the first shout added to an empty
        // feed becomes visible.
        if (placeholder != null && placeholder.getVisibility() == View.VISIBLE) {
            hidePlaceholderAndShowView();
        }

        adapter.addShout(shout);
        scrollToTop();
    }

    /**
     * Updating only moves a shout that is already listed, so the placeholder is left as it is.
     */
    public void update(Shout shout) {
        if (shout != null) {
            adapter.updateShout(shout);
            scrollToTop();
        }
    }

    public Shout remove(int index) {
        // The adapter returns null and changes nothing when the index is out of range.
        Shout removedShout = adapter.remove(index);

        if (this.placeholder != null && adapter.getItemCount() == 0) {
            showPlaceholderAndHideView();
        }

        return removedShout;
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
