/*
 * Checks two listener rules: the sentence ListenersCountText writes for a shout, and how
 * Listeners.removeCurrentUser takes the current user out of a count and its sample. The sentence
 * helper builds a Shout and a reply list, renders them into a new TextView and reads the text
 * back. The removal test applies several removals to one Listeners object in turn, so each
 * assertion depends on the state the earlier calls left.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalvemex.entity.Listener;
import com.jalvemex.entity.Listeners;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.view.ListenersCountText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ListenersRulesTest extends AppTest {

    private final PreferencesDataSource prefs = new PreferencesDataSource(app);

    private String sentence(boolean mine, int listeners, String... repliers) {
        Shout shout = new Shout();
        shout.setFromCurrentUser(mine);
        shout.setListenersCount(listeners);
        List<Reply> replies = new ArrayList<>();
        for (String name : repliers) {
            Reply reply = new Reply();
            reply.setUserName(name);
            replies.add(reply);
        }
        TextView view = new TextView(app);
        // The view's text is the only result read back; updateWith gets the shout's ownership and
        // listener count, plus the repliers' names.
        new ListenersCountText(app, view, prefs).updateWith(shout, replies);
        return view.getText().toString();
    }

    @Test
    public void sentenceNamesYouOneReplierAndCountsTheOthers() {
        prefs.saveUserProfile(UserProfile.newProfile("Me"));
        assertEquals("No one heard this shout", sentence(false, 0));
        assertEquals("Only you heard this shout", sentence(false, 1));
        // The user counts as one of the listeners, so 2 listeners give you plus 1 other.
        assertEquals("You and 1 other heard this shout", sentence(false, 2));
        // Only the first replier is named: 5 listeners minus you and Ann leaves 3 others.
        assertEquals("You, Ann and 3 others heard this shout", sentence(false, 5, "Ann", "Cid"));
        assertEquals("You and Bob heard this shout", sentence(false, 1, "Bob"));
        assertEquals("No one heard your shout", sentence(true, 0));
        assertEquals("1 person heard your shout", sentence(true, 1));
        // On the user's own shout, a reply from the profile name "Me" is not named.
        assertEquals("3 people heard your shout", sentence(true, 3, "Me"));
        assertEquals("Bob heard your shout", sentence(true, 1, "Me", "Bob"));
        // A duplicate replier is named once: 3 listeners minus Bob leaves 2 others.
        assertEquals("Bob and 2 others heard your shout", sentence(true, 3, "Bob", "Bob"));
    }

    @Test
    public void removeCurrentUserLowersTheCountAndDropsTheMatchingListener() throws Exception {
        // org.json accepts the unquoted keys and single quotes; the count 4 is larger than the
        // three-entry sample, and two entries share the name Me.
        Listeners listeners = new Listeners(new JSONObject("{count: 4, sample: [{user_name: 'Me'},"
                + " {user_name: 'Me', user_picture_url: 'p'}, {user_name: 'Bob'}]}"));
        listeners.removeCurrentUser(UserProfile.newProfile("Me", "p", "large"));
        assertEquals(3, listeners.getCount());
        assertEquals(Arrays.asList("Me", "Bob"), names(listeners));
        // The "Me" entry that carried picture 'p' matched the profile and was dropped, so the
        // remaining "Me" has no picture.
        assertEquals(null, listeners.getSample().get(0).getPictureUrl());

        listeners.removeCurrentUser(UserProfile.newProfile("Me", "", null));
        listeners.removeCurrentUser(UserProfile.newProfile("Zed"));
        // Each call lowers the count by one, even for Zed, who is not in the sample: 3, then 2,
        // then 1.
        assertEquals(1, listeners.getCount());
        assertEquals(Arrays.asList("Bob"), names(listeners));

        listeners.removeCurrentUser(UserProfile.newProfile("Bob", "x", null));
        listeners.removeCurrentUser(UserProfile.newProfile("Bob"));
        assertEquals(0, listeners.getCount());
        // Once the count is 0, it does not go below zero. Bob stays in the sample, because neither
        // call removed him.
        assertEquals(Arrays.asList("Bob"), names(listeners));

        Listeners none = Listeners.getEmptyList();
        none.removeCurrentUser(UserProfile.newProfile("Me"));
        assertEquals(0, none.getCount());

        Listeners noSample = new Listeners(new JSONObject("{count: 2}"));
        noSample.removeCurrentUser(UserProfile.newProfile("Me"));
        // A count with no sample still drops, from 2 to 1, and getSample gives an empty list.
        assertEquals(1, noSample.getCount());
        assertEquals(0, noSample.getSample().size());
    }

    private static List<String> names(Listeners listeners) {
        List<String> names = new ArrayList<>();
        for (Listener listener : listeners.getSample()) names.add(listener.getUserName());
        return names;
    }
}
