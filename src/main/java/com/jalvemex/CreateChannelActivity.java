/*
 * Lets the user type a name for a new channel and post it along with the stored current location.
 * The send-button wrapper starts disabled and tracks edits to the name field. A click starts
 * ChannelPosterTask and switches the button to loading. On success the returned channel goes to
 * the controller and the activity finishes. On error the button is re-enabled for another try.
 * Without a stored location a click starts no task.
 */
package com.jalvemex;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvemex.controller.ChannelController;
import com.jalvemex.entity.Channel;
import com.jalvemex.notification.NotificationManager;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.task.ChannelPosterListener;
import com.jalvemex.task.ChannelPosterTask;
import com.jalvemex.utils.Utils;
import com.jalvemex.view.ErrorMessages;
import com.jalvemex.view.MegaphoneSendButton;

public class CreateChannelActivity extends AppCompatActivity {

    public static int PROFILE_RESULT_CODE = 1;

    private PreferencesDataSource preferencesDataSource;
    private ChannelController channelController;

    private NotificationManager notificationManager;
    private ErrorMessages errorMessages;
    private MegaphoneSendButton createButton;
    private EditText nameText;

    private Channel channel;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_channel);
        configToolBar();
        configDataSources();
        configControllers();
        configView();

        notificationManager = new NotificationManager(this);
        errorMessages = new ErrorMessages(findViewById(R.id.channel_name),this);
        errorMessages.registerReceivers();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(getString(R.string.toolbar_title_create_channel));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.toolbar_title_create_channel);
        }
    }

    private void configDataSources(){
        preferencesDataSource = new PreferencesDataSource(this);
    }

    private void configControllers(){
        channelController = new ChannelController(new ChannelsDataSource(getApplicationContext()), this);
    }

    private void configView(){
        nameText = (EditText) findViewById(R.id.channel_name);
        TextView channelSymbolTextView = (TextView) findViewById(R.id.channel_symbol);
        channelSymbolTextView.setText(Channel.SYMBOL);
        Button button = (Button) findViewById(R.id.create_channel_button);
        // Wraps the plain button together with the progress view, so loading, enable and disable
        // act on both.
        createButton = new MegaphoneSendButton(button, findViewById(R.id.new_channel_progress));
        // From here on, edits to the name field are reported to the button wrapper.
        createButton.startTrackingTextChange(nameText);
        createButton.onClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChannel();
            }
        });
        // The button starts disabled, before any text has been typed.
        createButton.disable();

        // Asks for the soft keyboard to be shown as soon as the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void createChannel(){
        // A null location ends the click here: no task starts, the button does not enter loading,
        // and the keyboard stays open.
        if(preferencesDataSource.getCurrentLocation() != null) {
            // The field's current Editable is passed as the name. The task calls back on the
            // listener below.
            new ChannelPosterTask(nameText.getText(), preferencesDataSource.getCurrentLocation(), getChannelTaskListener(), this).execute();
            createButton.loading();
            // The keyboard is hidden while the post is in flight.
            Utils.hideKeyboard(this);
        }
    }

    /**
     * Each outcome of the task is routed to a method of this activity.
     */
    private ChannelPosterListener getChannelTaskListener(){
        return new ChannelPosterListener() {

            @Override
            public void onSuccess(Channel channel) {
                onChannelCreated(channel);
            }

            @Override
            public void onError() {
                onErrorCreatingChannel();
            }
        };
    }

    private void onChannelCreated(Channel channel){
        // The channel is handed to addChannelIfNotExists before finish() closes the screen.
        channelController.addChannelIfNotExists(channel);
        finish();
    }

    private void onErrorCreatingChannel(){
        // Only the button is restored after a failure. The typed name stays in the field for a
        // retry.
        createButton.enable();
    }

}
