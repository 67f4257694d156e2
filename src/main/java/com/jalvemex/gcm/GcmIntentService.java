/*
 * Handles incoming push messages on the IntentService worker thread. It copies the intent extras
 * into JSON, reads a "type" string and a nested "data" JSON string, and routes the data to one of
 * three handlers for shouts, echoes and replies. Each handler builds the entity and stores it
 * through the controllers created in onCreate. It posts a notification only when the item is new
 * and preferences say the matching screen is not in the foreground. Errors raised while parsing or
 * handling are caught and logged, so the wakeful intent is still released afterwards.
 */
package com.jalvemex.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ReplyController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.enumerator.PushType;
import com.jalvemex.notification.NotificationManager;
import com.jalvemex.notification.SingleNotification;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.RepliesDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    private static final String TAG = "GCM_SERVICE";

    private ShoutController shoutController;
    private ReplyController replyController;
    private PreferencesDataSource preferencesDataSource;
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ShoutsDataSource shoutsDataSource = new ShoutsDataSource(this);
        RepliesDataSource repliesDataSource = new RepliesDataSource(this);
        // The ShoutController gets its own ChannelController. It must be built before the
        // ReplyController on the next line, which takes it as a dependency.
        shoutController = new ShoutController(shoutsDataSource, new ChannelController(new ChannelsDataSource(this), this), this);
        replyController = new ReplyController(repliesDataSource, shoutController, this);
        preferencesDataSource = new PreferencesDataSource(this);
        notificationManager = new NotificationManager(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Only non-empty extras of the plain message type are processed. Anything else goes
        // straight to releasing the wake lock.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            try {
                JSONObject result = new JSONObject();
                Set<String> keys = extras.keySet();
                // Every extra is copied as-is, so "type" and "data" must be among the pushed keys,
                // or getString throws a JSONException and the message is dropped by the catch
                // below.
                for (String key : keys) {
                    result.put(key, extras.get(key));
                }
                String type = result.getString("type");
                // "data" arrives as a JSON-encoded string, so it is parsed a second time into its
                // own object.
                JSONObject data = new JSONObject(result.getString("data"));

                // Types are compared with PushType names. A type that matches none of the three is
                // silently ignored.
                if (type.equals(PushType.MESSAGE.toString())) {
                    sendShoutReceivedIntent(data, intent);
                } else if (type.equals(PushType.ECHO.toString())) {
                    sendEchoReceivedIntent(data, intent);
                } else if (type.equals(PushType.REPLY.toString())) {
                    sendReplyReceivedIntent(data, intent);
                }

            } catch (Exception e) {
                // The handlers wrap their failures in RuntimeException, and these end up here.
                // String.valueOf keeps a null message from breaking the log call.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        // Releases the wake lock taken by GcmBroadcastReceiver. It must run after handling so the
        // device stays awake while the message is processed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendShoutReceivedIntent(JSONObject data, Intent intent) {
        try {
            Shout shout = new Shout(data);
            // Duplicate deliveries of a shout that is already stored are dropped, so they raise no
            // second notification.
            if (!shoutController.contains(shout)) {
                shoutController.addReceivedShout(shout);
                if (!preferencesDataSource.isFeedInForeground()) {
                    notificationManager.sendNewOrUpdateCurrent(new SingleNotification(shout));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void sendEchoReceivedIntent(JSONObject data, Intent intent) throws JSONException {
        try {
            Echo echo = new Echo(data);
            if (!shoutController.contains(echo)) {
                // Checked before addEcho so it reflects the state before this echo is stored. A
                // notification only fires for an echo of a shout that was not already known.
                boolean newShout = !shoutController.contains(echo.getShout());
                shoutController.addEcho(echo);
                if (newShout && !preferencesDataSource.isFeedInForeground()) {
                    notificationManager.sendNewOrUpdateCurrent(new SingleNotification(echo));

                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void sendReplyReceivedIntent(JSONObject data, Intent intent) throws JSONException {
        try {
            Reply reply = new Reply(data);
            // A true result from addReceivedReply is treated as "newly added". Because of the
            // short-circuit, the foreground check only runs for added replies.
            if (replyController.addReceivedReply(reply) && shouldShowReplyNotification(reply)) {
                notificationManager.sendNewOrUpdateCurrent(new SingleNotification(reply));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean shouldShowReplyNotification(Reply reply) {
        // Suppressed when the reply's own shout is the one open on screen, or when the feed is in
        // the foreground.
        return !reply.getShoutId().equals(preferencesDataSource.getShoutIdInForeground()) && !preferencesDataSource.isFeedInForeground();
    }

}
