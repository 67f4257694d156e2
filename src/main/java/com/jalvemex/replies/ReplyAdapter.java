/*
 * Shows replies in a RecyclerView, oldest first, and keeps the list sorted by creation time when
 * new replies arrive. Each row shows the text, the author name and a relative time, plus a
 * circular author picture loaded by Glide. That picture falls back to a default drawable when the
 * reply has no picture URL. addReply finds the insertion index with findReplyPosition, inserts the
 * reply into the list shared with the caller, and notifies the RecyclerView of that single
 * position.
 */
package com.jalvemex.replies;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvemex.R;
import com.jalvemex.entity.Reply;
import com.jalvemex.utils.CircleTransform;
import com.jalvemex.utils.Utils;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {

    /**
     * The caller's list is stored as is, so addReply changes the same list that getReplies
     * returns.
     */
    private List<Reply> replies;

    public ReplyAdapter(List<Reply> replies) {
        this.replies = replies;
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_item, parent, false);
        return new ReplyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {
        Reply reply = replies.get(position);
        holder.replyText.setText(reply.getText());
        holder.ownerText.setText(reply.getUserName());
        // The relative time is computed from createdAt each time the row is bound, so it changes
        // only when the row is bound again.
        holder.timeAgoText.setText(Utils.getTimeAgo(reply.getCreatedAt(), holder.replyText.getContext()));

        //TODO optimize this to an unique method
        if (reply.getUserPictureUrl() != null && !reply.getUserPictureUrl().isEmpty()) {
            // The placeholder shows while the remote image loads, and the image is then
            // center-cropped and made circular.
            Glide.with(holder.userPicture.getContext()).load(reply.getUserPictureUrl()).centerCrop().placeholder(R.drawable.user_default_picture).transform(new CircleTransform(holder.replyText.getContext())).into(holder.userPicture);
        } else {
            // A null or empty URL loads the default picture directly with the same crop and
            // circle.
            Glide.with(holder.userPicture.getContext()).load(R.drawable.user_default_picture).centerCrop().transform(new CircleTransform(holder.replyText.getContext())).into(holder.userPicture);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so it reflects changes made through getReplies as
        // well.
        return this.replies.size();
    }


    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        protected TextView replyText;
        protected TextView ownerText;
        protected TextView timeAgoText;
        protected ImageView userPicture;

        public ReplyViewHolder(View v) {
            super(v);
            replyText = (TextView) v.findViewById(R.id.text);
            ownerText = (TextView) v.findViewById(R.id.owner);
            timeAgoText = (TextView) v.findViewById(R.id.timeago);
            userPicture = (ImageView) v.findViewById(R.id.user_picture);
        }
    }


    public void addReply(Reply reply) {
        // The index keeps the list ordered by createdAt, and notifyItemInserted animates only that
        // row.
        int pos = findReplyPosition(reply);
        this.replies.add(pos, reply);
        this.notifyItemInserted(pos);
    }

    /**
     * Returns the index of the first non-null reply created strictly after the new one, or the
     * list size if there is none. For existing times 10, 20 and 30, a new reply at 20 returns 2,
     * placing it after the existing 20.
     */
    private int findReplyPosition(Reply reply) {
        int pos = 0;
        while (pos < this.replies.size()) {
            // Null entries are skipped rather than compared.
            if (this.replies.get(pos) != null && this.replies.get(pos).getCreatedAt().after(reply.getCreatedAt())) {
                return pos;
            }
            pos++;
        }
        return this.replies.size();
    }

    public List<Reply> getReplies() {
        return this.replies;
    }

}
