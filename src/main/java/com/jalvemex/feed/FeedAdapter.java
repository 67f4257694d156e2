/*
 * Adapts a list of shouts to RecyclerView rows. Each row is filled with text, channel, author,
 * age, listener count, reply count and a round avatar loaded by Glide. addShout inserts at the
 * top. updateShout takes a shout out and puts it back before the first shout with an older
 * updatedAt, which keeps the list ordered by newest update first when it started that way. Every
 * change is reported with notify calls, so only the affected rows are redrawn.
 */
package com.jalvemex.feed;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvemex.R;
import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Shout;
import com.jalvemex.utils.CircleTransform;
import com.jalvemex.utils.Utils;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ShoutViewHolder> {

    /**
     * This is the list passed to the constructor, not a copy, so edits here change the caller's
     * list too.
     */
    private List<Shout> shouts;

    public FeedAdapter(List<Shout> shouts) {
        this.shouts = shouts;
    }

    @Override
    public FeedAdapter.ShoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_item, parent, false);
        return new FeedAdapter.ShoutViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FeedAdapter.ShoutViewHolder holder, int position) {
        Shout shout = shouts.get(position);
        holder.shoutText.setText(shout.getText());
        holder.channelNameText.setText(Channel.SYMBOL + shout.getChannelName());
        holder.ownerText.setText(shout.getUserName());
        holder.timeAgoText.setText(Utils.getTimeAgo(shout.getCreatedAt(), holder.shoutText.getContext()));
        // A null listener count leaves the field blank instead of showing "null".
        holder.listenersCountText.setText(shout.getListenersCount() == null ? "" :
                shout.getListenersCount().toString());

        // With no replies the counter row is hidden. With unread news it shows a new-replies
        // string in the primary color with a white icon; otherwise it shows the total in the
        // secondary color with a gray icon. For example, 5 replies with 2 news shows the plural
        // string formatted with 2.
        if (shout.getRepliesCount() == 0) {
            holder.repliesCountLayout.setVisibility(View.GONE);
        } else {
            holder.repliesCountLayout.setVisibility(View.VISIBLE);
            if (shout.getNewsCount() > 0) {
                // Exactly one new reply uses the singular string, which takes no number.
                if (shout.getNewsCount() == 1) {
                    holder.repliesCountText.setText(holder.shoutText.getContext().getString(R.string.feed_new_reply));
                } else {
                    holder.repliesCountText.setText(String.format(holder.shoutText
                            .getContext().getString(R.string.feed_new_replies), shout.getNewsCount()));
                }
                holder.repliesCountText.setTextColor(ContextCompat.getColor(holder.shoutText.getContext(),
                        R.color.primary_text));
                holder.repliesCountIcon.setImageDrawable(holder.shoutText.getContext()
                        .getDrawable(R.drawable.ic_reply_white_18dp));
            } else {
                holder.repliesCountText.setText(String.valueOf(shout.getRepliesCount()));
                holder.repliesCountText.setTextColor(ContextCompat.getColor(holder.shoutText.getContext(),
                        R.color.secondary_text));
                holder.repliesCountIcon.setImageDrawable(holder.shoutText.getContext()
                        .getDrawable(R.drawable.ic_reply_white_18dp_gray));
            }
        }

        // With no URL, the default picture itself is loaded through the same circular transform,
        // so every avatar gets the same shape.
        if (shout.getUserPictureUrl() != null && !shout.getUserPictureUrl().isEmpty()) {
            Glide.with(holder.userPicture.getContext()).load(shout.getUserPictureUrl()).centerCrop()
                    .placeholder(R.drawable.user_default_picture)
                    .transform(new CircleTransform(holder.shoutText.getContext())).into(holder.userPicture);
        } else {
            Glide.with(holder.userPicture.getContext()).load(R.drawable.user_default_picture)
                    .centerCrop().transform(new CircleTransform(holder.shoutText.getContext()))
                    .into(holder.userPicture);
        }
    }

    @Override
    public int getItemCount() {
        return shouts.size();
    }

    /**
     * Position 0 is the top row, matching Feed scrolling to position 0 after an add.
     */
    public void addShout(Shout shout) {
        shouts.add(0, shout);
        notifyItemInserted(0);
    }

    public void updateShout(Shout shout) {
        // indexOf uses Shout.equals to find the stored entry. The argument, not the stored object,
        // is what gets reinserted.
        int index = shouts.indexOf(shout);

        // A shout that is not in the list is ignored, so updating never adds a new row.
        if (index >= 0) {
            shouts.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one shift up, so they are marked changed and rebound.
            notifyItemRangeChanged(index, getItemCount());

            index = findRightIndexFor(shout);
            shouts.add(index, shout);
            notifyItemInserted(index);
        }
    }

    /**
     * Scans from the top for the first non-null shout updated strictly earlier than the given one.
     * With updatedAt times 10, 8 and 5 and a shout at 9, it returns index 1.
     */
    private int findRightIndexFor(Shout shout) {
        for (Shout currentShout : shouts) {
            if (currentShout != null) {
                if (currentShout.getUpdatedAt().before(shout.getUpdatedAt())) {
                    return shouts.indexOf(currentShout);
                }
            }
        }

        // When no shout is older, the shout goes to the end of the list.
        return shouts.size();
    }

    /**
     * Returns null and changes nothing for an index outside the list.
     */
    public Shout remove(int index) {
        Shout shout = null;

        if (index >= 0 && index < shouts.size()) {
            shout = shouts.get(index);
            shouts.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, getItemCount());
        }

        return shout;
    }

    public List<Shout> getShouts() {
        return shouts;
    }

    /**
     * Looks up the row's subviews once per inflated row, so binding can reuse them without calling
     * findViewById again.
     */
    public static class ShoutViewHolder extends RecyclerView.ViewHolder {
        protected TextView shoutText;
        protected TextView channelNameText;
        protected TextView ownerText;
        protected TextView timeAgoText;
        protected TextView listenersCountText;
        protected TextView repliesCountText;
        protected View repliesCountLayout;
        protected ImageView repliesCountIcon;
        protected ImageView userPicture;

        public ShoutViewHolder(View itemView) {
            super(itemView);
            shoutText = (TextView) itemView.findViewById(R.id.text);
            channelNameText = (TextView) itemView.findViewById(R.id.channel_name);
            ownerText = (TextView) itemView.findViewById(R.id.owner);
            timeAgoText = (TextView) itemView.findViewById(R.id.timeago);
            listenersCountText = (TextView) itemView.findViewById(R.id.listeners_count);
            repliesCountText = (TextView) itemView.findViewById(R.id.replies_count);
            repliesCountLayout = itemView.findViewById(R.id.replies_count_layout);
            repliesCountIcon = (ImageView) itemView.findViewById(R.id.replies_count_icon);
            userPicture = (ImageView) itemView.findViewById(R.id.user_picture);
        }
    }
}
