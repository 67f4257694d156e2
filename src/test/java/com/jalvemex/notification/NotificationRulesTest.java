/*
 * Checks the notification models without posting anything. It covers SummaryNotification's title
 * as SingleNotifications for shouts and replies are added, the picture the summary picks, and a
 * SingleNotification's round trip through toJSON and its JSON constructor. Items are built from
 * minimal shout and reply JSON, and each reply points at shout s1.
 */
package com.jalvemex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvemex.AppTest;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;

import org.json.JSONObject;
import org.junit.Test;

public class NotificationRulesTest extends AppTest {

    /**
     * A null picture leaves user_picture_url out altogether, since JSONObject.put with a null
     * value removes the key.
     */
    private static SingleNotification shout(String id, String picture) throws Exception {
        return new SingleNotification(new Shout(new JSONObject().put("_id", id).put("text", "Hi " + id)
                .put("user_name", "Ann").put("channel_name", "fun").put("user_picture_url", picture)));
    }

    /**
     * JSONObject.NULL keeps the key present with a JSON null, unlike the null handed to shout();
     * getPictureUrl() still reads it as null.
     */
    private static SingleNotification reply(String id) throws Exception {
        return new SingleNotification(new Reply(new JSONObject().put("_id", id).put("text", "Yo")
                .put("user_name", "Bob").put("message_id", "s1").put("user_picture_url", JSONObject.NULL)));
    }

    /**
     * Adds each item in order to a fresh summary and returns its title.
     */
    private String title(SingleNotification... items) {
        SummaryNotification summary = new SummaryNotification();
        for (SingleNotification item : items) {
            summary.add(item, app);
        }
        return summary.getTitle();
    }

    @Test
    public void summaryTitleFollowsTheTypes() throws Exception {
        assertEquals("2 new shouts", title(shout("s1", null), shout("s2", null)));
        assertEquals("3 new replies", title(reply("r1"), reply("r2"), reply("r3")));
        // A mix of types falls back to the general word, whatever the order.
        assertEquals("2 new notifications", title(shout("s1", null), reply("r1")));
        assertEquals("3 new notifications", title(reply("r1"), shout("s1", null), reply("r2")));

        SummaryNotification summary = new SummaryNotification();
        summary.add(reply("r1"), app);
        summary.add(shout("s1", "http://pictures/ann.png"), app);
        summary.add(shout("s2", "http://pictures/cid.png"), app);
        // The summary keeps the first picture it is given: the reply has none, so the first
        // shout's picture is kept and the second shout's is not.
        assertEquals("http://pictures/ann.png", summary.getPictureUrl());
    }

    @Test
    public void singleNotificationSurvivesItsJson() throws Exception {
        SingleNotification shout = shout("s1", "http://pictures/ann.png");
        // Serializing, rebuilding and serializing again must give the same JSON text, so no field
        // is lost or changed.
        assertEquals(shout.toJSON().toString(), new SingleNotification(shout.toJSON()).toJSON().toString());

        SingleNotification restored = new SingleNotification(reply("r1").toJSON());
        assertEquals("Bob", restored.getTitle());
        assertEquals("Yo", restored.getText());
        assertEquals(Notification.Type.REPLY, restored.getType());
        assertNull(restored.getPictureUrl());
        // A reply's extra_value is the id of the shout it answers, taken from message_id.
        assertEquals("s1", restored.toJSON().getString("extra_value"));
    }
}
