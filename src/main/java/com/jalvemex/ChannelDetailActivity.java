/*
 * Shows the name of one stored channel whose id arrives as an intent extra. onCreate builds the
 * toolbar, then the data source, then the controller that wraps it, and only then loads the
 * channel and fills the name view, because each step reads the field the step before it set.
 * Error-message receivers are registered in onCreate and unregistered in onDestroy, so they live
 * exactly as long as the activity. The notification manager's deleteAll runs on every resume.
 */
package com.jalvemex;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.jalvemex.controller.ChannelController;
import com.jalvemex.entity.Channel;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.notification.NotificationManager;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.view.ErrorMessages;

public class ChannelDetailActivity extends AppCompatActivity {

    public static int PROFILE_RESULT_CODE = 1;

    private ChannelsDataSource channelsDataSource;
    private ChannelController channelController;

    private NotificationManager notificationManager;
    private ErrorMessages errorMessages;
    /**
     * Stays null when the intent has no extras or no channel id, and loadChannelDetail then leaves
     * the name view as the layout defined it.
     */
    private Channel channel;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        configToolBar();
        // The order matters: the controller needs channelsDataSource, and loadChannelFromIntent
        // needs the controller.
        configDataSources();
        configControllers();
        loadChannelFromIntent();
        loadChannelDetail();

        notificationManager = new NotificationManager(this);
        // The error messages are anchored on the same name view that loadChannelDetail fills.
        errorMessages = new ErrorMessages(findViewById(R.id.name),this);
        errorMessages.registerReceivers();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the screen returns to the foreground, not only after onCreate,
        // so this call repeats on every return.
        notificationManager.deleteAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        errorMessages.unregisterReceivers();
    }

    private void configToolBar(){
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Both lookups are null-checked, so a layout without the collapsing toolbar or the plain
        // toolbar still loads without a crash.
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(getString(R.string.toolbar_title_channel_detail));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Once setSupportActionBar has run, getSupportActionBar returns the bar backed by this
            // toolbar, so the up arrow and title apply to it.
            ActionBar ab = getSupportActionBar();
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.toolbar_title_channel_detail);
        }
    }

    private void configDataSources(){
        channelsDataSource = new ChannelsDataSource(getApplicationContext());
    }

    private void configControllers(){
        channelController = new ChannelController(channelsDataSource, this);
    }

    private void loadChannelFromIntent(){
        // Both the extras bundle and the id inside it may be absent, and each is checked before
        // load is called.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            String channelId = extras.getString(IntentExtra.CHANNEL_ID.toString());
            if(channelId != null){
                channel = channelController.load(channelId);
            }
        }
    }

    private void loadChannelDetail(){
        if(channel != null){
            TextView nameText = (TextView) findViewById(R.id.name);
            nameText.setText(channel.getName());
        }
    }
}
