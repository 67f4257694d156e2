/*
 * Builds the sentence under a shout that says who heard it. The sentence comes from the shout's
 * listener count, whether the current user wrote the shout, and the authors of its replies.
 * updateWith picks at most MAX_LISTENER_NAMES reply authors other than the current user. Subjects
 * turns those names and the count into subject phrases joined with commas and a final "and".
 * makePhrase then appends the singular or plural verb phrase, chosen by Subjects.many and by who
 * wrote the shout, and the result is set on the TextView.
 */
package com.jalvemex.view;

import android.content.Context;
import android.widget.TextView;

import com.jalvemex.R;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.preferences.PreferencesDataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListenersCountText {

    /**
     * Caps how many reply authors are shown by name; with 1, any further listeners are folded into
     * the "others" count.
     */
    private static int MAX_LISTENER_NAMES = 1;

    private Context context;
    private TextView view;
    private PreferencesDataSource preferencesDataSource;

    public ListenersCountText(Context context, TextView view, PreferencesDataSource preferencesDataSource) {
        this.context = context;
        this.view = view;
        this.preferencesDataSource = preferencesDataSource;
    }

    public void updateWith(Shout shout, List<Reply> replies) {
        int listenersCount = shout.getListenersCount();

        Set<String> repliers = getRepliersOtherThanMe(replies, MAX_LISTENER_NAMES);

        Subjects subjects = new Subjects(shout.isFromCurrentUser(), repliers, listenersCount);

        String text = makePhrase(shout, subjects);

        view.setText(text);
    }

    private Set<String> getRepliersOtherThanMe(List<Reply> replies,  int max) {
        // Needs a stored user profile; the current user's own replies are never named.
        String currentUserName = preferencesDataSource.getUserProfile().getUsername();

        Set<String> repliers = new HashSet<>();

        for (Reply reply : replies) {

            // The loop returns as soon as max names are collected. A repeated name adds nothing to
            // the set, so it does not use up the cap.
            if (repliers.size() < max) {

                if (reply.getUserName() != null)
                    if (!reply.getUserName().equals(currentUserName))
                        repliers.add(reply.getUserName());
            } else {
                return repliers;
            }
        }
        return repliers;
    }

    private String makePhrase(Shout shout, Subjects subjects){
        StringBuilder sb = new StringBuilder();

        // Text equal to the bare "you" string means the reader is the only subject, so it is
        // replaced by the "only you" wording.
        if (subjects.text.equals(context.getString(R.string.listerners_count_text_you)))
            sb.append(context.getString(R.string.listerners_count_text_only_you));
        else
            sb.append(subjects.text);

        sb.append(" ");

        if (!subjects.many)
            if (shout.isFromCurrentUser())
                sb.append(context.getString(R.string.listerners_count_text_one_listened_my));
            else
                sb.append(context.getString(R.string.listerners_count_text_one_listened));

        else
            if (shout.isFromCurrentUser())
                sb.append(context.getString(R.string.listerners_count_text_many_listened_my));
            else
                sb.append(context.getString(R.string.listerners_count_text_many_listened));

        return sb.toString();

    }

    private class Subjects {
        List<String> items = new ArrayList<>();
        String text;
        boolean many;

        Subjects(boolean isShoutFromCurrentUser, Set<String> repliers, int listenersCount) {

            if (listenersCount == 0) {
                items.add(context.getString(R.string.listerners_count_text_no_one));
                many = false;
            } else {

                // The reader counts as a listener of someone else's shout, but is not listed for
                // their own shout.
                if (!isShoutFromCurrentUser)
                    items.add(context.getString(R.string.listerners_count_text_you));

                if (repliers.size() > 0)
                    for (String replier : repliers)
                        items.add(replier);

                many = items.size() > 1;

                // Example: the shout is by someone else, with one named replier and a count of 5.
                // Items are "you" and the replier, so 3 others are added as a formatted count and
                // many becomes true.
                if (listenersCount > items.size()) {
                    int othersCount = listenersCount - items.size();

                    if (othersCount==1) {
                        if (items.size() == 0) {
                            items.add(context.getString(R.string.listerners_count_text_one_person));
                            many = false;
                        } else {
                            items.add(context.getString(R.string.listerners_count_text_one_other));
                            many = true;
                        }
                    } else if (othersCount > 1) {
                        many = true;
                        if (items.size() == 0)
                            items.add(String.format(context.getString(R.string.listerners_count_text_people), othersCount));
                        else
                            items.add(String.format(context.getString(R.string.listerners_count_text_others), othersCount));
                    }
                }
            }

            join();
        }

        void join() {
            StringBuilder joined = new StringBuilder();

            // The first item is taken without a check; items hold at least one entry whenever
            // listenersCount is not negative.
            joined.append(items.remove(0));

            // Continuing the example, [you, R, 3 others] becomes "you, R and 3 others": every item
            // except the last is joined with a comma, and the last is joined with the localized
            // "and".
            while (items.size() > 1) {
                joined.append(", ");
                joined.append(items.remove(0));
            }


            if (items.size() == 1) {
                joined.append(" " +context.getString(R.string.listerners_count_text_and)+ " ");
                joined.append(items.remove(0));
            }

            text = joined.toString();
        }
    }
}
