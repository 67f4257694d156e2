/*
 * Shows one shout with its replies and lets the user post a reply to it. onCreate builds data
 * sources, then controllers, then loads the shout named by the launching intent, and later steps
 * read that shout. Replies come from ReplyController.loadAll at start, and further replies arrive
 * through a broadcast receiver that appends only those belonging to this shout. Posting runs
 * ReplyPosterTask, whose listener updates the list and the send button. Receivers registered in
 * onCreate are unregistered in onDestroy, and the preference for the foreground shout id is set on
 * resume and cleared on pause.
 */
package com.jalvemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvemex.analytics.EasyTrackerProxy;
import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ReplyController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.notification.NotificationManager;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.RepliesDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.replies.ReplyAdapter;
import com.jalvemex.replies.ReplyList;
import com.jalvemex.task.ReplyPosterListener;
import com.jalvemex.task.ReplyPosterTask;
import com.jalvemex.utils.CircleTransform;
import com.jalvemex.utils.Utils;
import com.jalvemex.view.ErrorMessages;
import com.jalvemex.view.ListenersCountText;
import com.jalvemex.view.MegaphoneSendButton;

public class ShoutDetailActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult for the profile dialog and matched again in
     * onActivityResult.
     */
    public static int PROFILE_RESULT_CODE = 1;

    /**
     * True only from creation until the first onResume, so the list jumps to the newest reply once
     * and later resumes keep the user's scroll position.
     */
    private boolean scrollToBottom;

    private Toolbar toolbar;
    private RecyclerView repliesRecyclerView;
    private ReplyList replyList;
    private MegaphoneSendButton replyButton;
    private ErrorMessages errorMessages;

    private Shout shout;
    private PreferencesDataSource preferencesDataSource;
    private ShoutsDataSource shoutsDataSource;
    private RepliesDataSource repliesDataSource;

    private ShoutController shoutController;
    private ReplyController replyController;

    private NotificationManager notificationManager;

    private EditText replyText;
    private BroadcastReceiver echoAddedReceiver;
    private BroadcastReceiver replyAddedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shout_detail);

        // Order matters: controllers need the data sources, loading the shout needs
        // shoutController, and every later step reads shout, so the launching intent must carry a
        // SHOUT_ID extra.
        configToolBar();
        configDataSources();
        configControllers();
        loadShoutFromIntent();
        loadShoutDetail();
        configReplies();
        loadListenersCountText();
        configReplyBar();
        createReceivers();
        registerReceivers();

        notificationManager = new NotificationManager(this);
        // Anchored on the send button view, which exists once setContentView has run.
        errorMessages = new ErrorMessages(findViewById(R.id.new_reply_send_button), this);
        errorMessages.registerReceivers();

        scrollToBottom = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored id is non-null only between onResume and onPause, marking which shout is on
        // screen.
        preferencesDataSource.saveShoutIdInForeground(shout.getId());
        // Runs on every resume, so notifications are cleared each time the screen returns to the
        // front.
        notificationManager.deleteAll();

        if (scrollToBottom) {
            replyList.scrollToBottom();
            scrollToBottom = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Null clears the foreground marker written in onResume.
        preferencesDataSource.saveShoutIdInForeground(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registrations done in onCreate.
        errorMessages.unregisterReceivers();
        unregisterReceivers();
    }

    private void configToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getString(R.string.toolbar_title_shout_details));
        }
    }

    private void configDataSources() {
        preferencesDataSource = new PreferencesDataSource(this);
        // Cleared on every creation; sendReply does nothing while no current location is stored.
        preferencesDataSource.deleteCurrentLocation();
        shoutsDataSource = new ShoutsDataSource(getApplicationContext());
        repliesDataSource = new RepliesDataSource(getApplicationContext());
    }

    private void configControllers() {
        shoutController = new ShoutController(shoutsDataSource, new ChannelController(new ChannelsDataSource(this), this), this);
        // Built after shoutController because the reply controller takes it as a dependency.
        replyController = new ReplyController(repliesDataSource, shoutController, this);
    }

    private void configReplies() {
        repliesRecyclerView = (RecyclerView) findViewById(R.id.replies_recycler_view);
        repliesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the initial replies; replyList wraps the same RecyclerView for later
        // appends and scrolling.
        repliesRecyclerView.setAdapter(new ReplyAdapter(replyController.loadAll(shout.getId())));

        replyList = new ReplyList(repliesRecyclerView);
    }

    private void loadListenersCountText() {
        TextView listenersCountText = (TextView) findViewById(R.id.listeners_count_text);
        // Reads the replies back from the adapter, so this must run after configReplies.
        new ListenersCountText(this, listenersCountText, preferencesDataSource).updateWith(shout, ((ReplyAdapter) repliesRecyclerView.getAdapter()).getReplies());
    }

    private void loadShoutFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String shoutId = extras.getString(IntentExtra.SHOUT_ID.toString());
            if (shoutId != null) {
                shout = shoutController.load(shoutId);
                // Opening the shout resets its new-activity count.
                shoutController.clearNewsCount(shout);
            }
        }
    }

    private void loadShoutDetail() {
        if (shout != null) {
            TextView shoutText = (TextView) findViewById(R.id.text);
            TextView ownerText = (TextView) findViewById(R.id.owner);
            TextView channelText = (TextView) findViewById(R.id.channel_name);
            TextView timeAgoText = (TextView) findViewById(R.id.timeago);
            ImageView userPicture = (ImageView) findViewById(R.id.user_picture);

            shoutText.setText(shout.getText());
            ownerText.setText(shout.getUserName());
            channelText.setText(Channel.SYMBOL + shout.getChannelName());
            timeAgoText.setText(Utils.getTimeAgo(shout.getCreatedAt(), this));

            // A null or empty URL falls to the branch that loads the default drawable directly,
            // with no placeholder needed.
            if(shout.getUserPictureUrl() != null && !shout.getUserPictureUrl().isEmpty()) {
                Glide.with(this)
                        .load(shout.getUserPictureUrl())
                        .centerCrop()
                        .placeholder(R.drawable.user_default_picture)
                        .transform(new CircleTransform(this))
                        .into(userPicture);
            } else {
                Glide.with(this)
                        .load(R.drawable.user_default_picture)
                        .centerCrop()
                        .transform(new CircleTransform(this))
                        .into(userPicture);
            }
        }
    }

    private void configReplyBar() {
        replyText = (EditText) findViewById(R.id.new_reply_text);
        ImageButton actionButton = (ImageButton) findViewById(R.id.new_reply_send_button);
        replyButton = new MegaphoneSendButton(actionButton, findViewById(R.id.new_reply_progress));

        replyButton.startTrackingTextChange(replyText);
        replyButton.onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        // Starts disabled; the poster listener re-enables it through enableOnlyIfHasText.
        replyButton.disable();
    }

    private void sendReply() {
        // Without a stored location the tap is ignored and the button state is left unchanged.
        if(preferencesDataSource.getCurrentLocation() != null) {
            UserProfile profile = preferencesDataSource.getUserProfile();
            if (!profile.isDefined()) {
                // With no profile yet the reply is not posted; onActivityResult calls sendReply
                // again after the dialog returns RESULT_OK.
                openProfileDialogActivity();
            } else {
                // Sends the current text, profile name, picture URL and location; the listener
                // below reacts when the task finishes.
                new ReplyPosterTask(shout.getId(), replyText.getText(),
                        profile.getUsername(), profile.getPictureUrl(), preferencesDataSource.getCurrentLocation(), getReplyTaskListener(),
                        this).execute();
                // Puts the button into its loading state until onSuccess or onError runs.
                replyButton.loading();
                Utils.hideKeyboard(this);
                EasyTrackerProxy.trackUIEvent(this, "button_press", "reply");
            }
        }
    }

    private void openProfileDialogActivity() {
        Intent i = new Intent(this, ProfileDialogActivity.class);
        startActivityForResult(i, PROFILE_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled dialog, leaves the unsent text in place.
        if (requestCode == PROFILE_RESULT_CODE && resultCode == RESULT_OK) {
            sendReply(); // Retry once the user has set up the profile
        }
    }

    private ReplyPosterListener getReplyTaskListener() {
        return new ReplyPosterListener() {
            @Override
            public void onSuccess(Reply reply) {
                // On success the reply is stored as the user's own, the input is emptied, and the
                // button then stays disabled because the text is empty.
                replyController.addCurrentUserReply(reply);
                replyText.setText("");
                replyButton.enableOnlyIfHasText();
            }

            @Override
            public void onError() {
                // On failure the text is kept, so the button comes back enabled and the user can
                // send again.
                replyButton.enableOnlyIfHasText();
            }
        };
    }

    private void createReceivers() {
        echoAddedReceiver = echoAddedReceiver();
        replyAddedReceiver = replyAddedReceiver();
    }

    private void registerReceivers() {
        // Actions come from the Intents enum's string form, so senders must broadcast the same
        // strings.
        registerReceiver(echoAddedReceiver, new IntentFilter(Intents.ECHO_ADDED.toString()));
        registerReceiver(replyAddedReceiver, new IntentFilter(Intents.REPLY_ADDED.toString()));
    }

    private void unregisterReceivers() {
        unregisterReceiver(echoAddedReceiver);
        unregisterReceiver(replyAddedReceiver);
    }

    private BroadcastReceiver echoAddedReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Any failure here, such as missing extras or an unknown id, is logged and
                    // swallowed instead of crashing the receiver.
                    String shoutId = intent.getExtras().getString(IntentExtra.SHOUT_ID.toString());
                    Shout echoedShout = shoutController.load(shoutId);
                    shout.equals(echoedShout);
                } catch (Exception e) {
                    Log.e("echoReceiver", String.valueOf(e.getMessage()));
                }
            }
        };
    }

    private BroadcastReceiver replyAddedReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String replyId = intent.getExtras().getString(IntentExtra.REPLY_ID.toString());
                    // The reply is read back from local storage by id, then its shout is loaded to
                    // compare with the one on screen.
                    Reply reply = replyController.load(replyId);
                    Shout repliedShout = shoutController.load(reply.getShoutId());

                    // Replies to other shouts are ignored; a matching one is appended and the
                    // shout's new count is cleared because the user is already viewing it.
                    if (shout.equals(repliedShout)) {
                        replyList.add(reply);
                        shoutController.clearNewsCount(repliedShout);
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than failing.
                    Log.e("replyReceiver", String.valueOf(e.getMessage()));
                }
            }
        };
    }

}
