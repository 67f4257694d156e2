/*
 * Stores replies to shouts and keeps each parent shout's counters in step. A reply is accepted
 * only when its shout is stored and its own id is not, and each accepted reply is saved and
 * announced with a REPLY_ADDED broadcast. The two public add paths differ in which shout counters
 * they raise and whether the shout's updated-at changes. Both counter updates end in a
 * SHOUT_UPDATED broadcast from ShoutController.
 */
package com.jalvemex.controller;

import android.content.Context;
import android.content.Intent;

import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.persistence.RepliesDataSource;

import java.util.List;

public class ReplyController {
    private RepliesDataSource repliesDataSource;
    private ShoutController shoutController;
    private Context applicationContext;

    public ReplyController(RepliesDataSource repliesDataSource, ShoutController shoutController, Context applicationContext) {
        this.repliesDataSource = repliesDataSource;
        this.shoutController = shoutController;
        this.applicationContext = applicationContext;
    }

    /**
     * The user's own reply raises only the reply count and keeps the shout's updated-at, so it
     * creates no news count.
     */
    public boolean addCurrentUserReply(Reply reply) {
        boolean replyAdded = addReply(reply);

        if (replyAdded) {
            // Cannot be null here, since addReply has just confirmed the shout is stored.
            Shout shout = shoutController.load(reply.getShoutId());
            shout.addToRepliesCount();
            shoutController.updateWithoutChangingUpdatedAt(shout);
        }

        return replyAdded;
    }

    /**
     * A reply from elsewhere raises both the reply and news counts and goes through the normal
     * update path.
     */
    public boolean addReceivedReply(Reply reply) {
        boolean replyAdded = addReply(reply);

        if (replyAdded) {
            Shout shout = shoutController.load(reply.getShoutId());
            shout.addToRepliesCount();
            shout.addToNewsCount();
            shoutController.update(shout);
        }

        return replyAdded;
    }

    private boolean addReply(Reply reply) {
        // The result is false for a duplicate reply and for a reply whose shout is not stored, and
        // nothing is saved in either case.
        boolean ok;

        if (accepts(reply)) {
            repliesDataSource.save(reply);
            sendReplyAddedBroadcast(reply);
            ok = true;
        }
        else {
            ok = false;
        }

        return ok;
    }

    private boolean accepts(Reply reply) {
        // Checks the parent shout first. Example: a reply to an unknown shout is rejected without
        // a reply lookup, and a repeat of a stored reply id is rejected after one.
        return contains(reply.getShoutId()) && !contains(reply);
    }

    private boolean contains(Reply reply) {
        Reply storedReply = repliesDataSource.load(reply.getId());
        return storedReply != null;
    }

    private boolean contains(String shoutId) {
        return shoutController.load(shoutId) != null;
    }

    private void sendReplyAddedBroadcast(Reply reply) {
        Intent intent = new Intent(Intents.REPLY_ADDED.toString());
        intent.putExtra(IntentExtra.REPLY_ID.toString(), reply.getId());
        sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        if (applicationContext != null) applicationContext.sendBroadcast(intent);
    }

    public Reply load(String replyId) {
        return repliesDataSource.load(replyId);
    }

    public List<Reply> loadAll(String shoutId) {
        return repliesDataSource.loadReplies(shoutId);
    }
}
