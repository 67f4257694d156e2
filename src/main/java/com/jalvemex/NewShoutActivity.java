/*
 * Screen for writing a shout and posting it to a channel within a radius around the user's current
 * location. onCreate builds the controllers and views, then picks the channel: first the recently
 * used one, then any channel id passed in the intent. A CHANNEL_ADDED broadcast receiver reloads
 * the recently used channel. onStart asks a ListenersGetterTask how many listeners the radius
 * reaches and shows the count. Sending needs a current location and a defined profile; if the
 * profile is missing, ProfileDialogActivity is opened, and its RESULT_OK calls sendShout again. A
 * posted shout is stored through shoutController and the screen finishes, while a failed post
 * re-enables the send button.
 */
package com.jalvemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Shout;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.map.Map;
import com.jalvemex.map.MapLocationUpdater;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.task.ListenersGetterListener;
import com.jalvemex.task.ListenersGetterTask;
import com.jalvemex.task.ShoutPosterListener;
import com.jalvemex.task.ShoutPosterTask;
import com.jalvemex.view.BackAwareEditText;
import com.jalvemex.view.ErrorMessages;
import com.jalvemex.view.MegaphoneSendButton;
import com.jalvemex.view.RadiusChangeListener;
import com.jalvemex.view.RadiusControl;

public class NewShoutActivity extends AppCompatActivity {

  /**
   * Request codes for startActivityForResult, matched in onActivityResult; their different values
   * (1 and 2) tell the profile result apart from the channel result.
   */
  public static int PROFILE_RESULT_CODE = 1;
  public static int CHANNEL_RESULT_CODE = 2;
  /**
   * shoutRadius starts at this value, and it is the radius sent to both ListenersGetterTask and
   * ShoutPosterTask.
   */
  public static int DEFAULT_SHOUT_RADIUS_IN_METERS = 1000;

  private Toolbar toolbar;
  private PreferencesDataSource preferencesDataSource;
  private BackAwareEditText shoutText;
  private Map map;
  private RadiusControl radiusControl;
  private int shoutRadius = DEFAULT_SHOUT_RADIUS_IN_METERS;
  private MegaphoneSendButton shoutButton;
  private BroadcastReceiver channelAddedReceiver;
  private ErrorMessages errorMessages;
  private MapLocationUpdater mapLocationUpdater;
  private TextView channelNameText;
  private TextView listenersCountText;
  /**
   * Stays null when there is no recently used channel and no channel id extra; it is then passed
   * to ShoutPosterTask as null.
   */
  private Channel channel;
  private ChannelController channelController;
  private ShoutController shoutController;
  private boolean listenersLoaded;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_shout);
    configToolBar();
    // Order matters here: loadRecentlyUsedChannel uses channelController and writes
    // channelNameText, so controllers and views must exist first, and configShoutBar needs
    // shoutText from findViews.
    configControllers();
    configDataSources();
    findViews();
    configShoutBar();
    loadRecentlyUsedChannel();
    errorMessages = new ErrorMessages(toolbar, this);
    errorMessages.registerReceivers();
    // Runs after loadRecentlyUsedChannel, so a channel id in the launch intent overrides the
    // recently used channel.
    loadChannelFromIntent(getIntent());
    // The receiver must be created before it is registered; onDestroy unregisters the same
    // instance.
    createReceivers();
    registerReceivers();
  }

  private void loadRecentlyUsedChannel() {
    channel = channelController.loadRecentlyUsed();
    // updateChannelView dereferences channel, so it runs only when one was found.
    if(channel!=null){
      updateChannelView();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Placed in onStart, so the count is fetched again each time the screen becomes visible,
    // including after returning from the profile or channel screens.
    updateListenersCount();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onRestart(){
    super.onRestart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with errorMessages.registerReceivers in onCreate.
    errorMessages.unregisterReceivers();
    unregisterReceivers();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void configToolBar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);

    if (toolbar != null) {
      setSupportActionBar(toolbar);
      ActionBar ab = getSupportActionBar();
      ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setTitle(R.string.toolbar_title_new_shout);
    }
  }

  private void configDataSources() {
    preferencesDataSource = new PreferencesDataSource(this);
  }

  private void configControllers() {
    channelController = new ChannelController(new ChannelsDataSource(this), this);
    shoutController = new ShoutController(new ShoutsDataSource(this),channelController,this);
  }

  private void configMapIfNeeded() {
    if (map == null) {
      map = new Map(this, preferencesDataSource, findViewById(R.id.location_loading));
      map.setUpMapIfNeeded((MapFragment) getFragmentManager().findFragmentById(R.id.map));
      mapLocationUpdater = new MapLocationUpdater(map, this);
      mapLocationUpdater.registerLocationUpdateReceiver();
    }
  }

  private RadiusChangeListener getRadiusUpdateListener() {
    return new RadiusChangeListener() {
      @Override
      public void onRadiusChanged(int radius) {
        updateListenersCount();
      }

      @Override
      public void onRadiusChanging(int radius) {
        map.showNewShout(radiusControl.getCurrentRadius());
      }
    };
  }

  private void findViews() {
    shoutText = (BackAwareEditText) findViewById(R.id.new_shout_text);
    shoutText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    shoutText.setBackPressedListener(new BackAwareEditText.BackPressedListener() {
      @Override
      public void onImeBack(BackAwareEditText editText) {
      }
    });
    listenersCountText = (TextView) findViewById(R.id.new_shout_listeners_count);
    channelNameText = (TextView) findViewById(R.id.channel_name_text);
    findViewById(R.id.channel_area).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openSelectChannelActivity();
      }
    });
  }

  private void updateListenersCount() {
    // The loading text stays until the task's listener replaces it; each call starts a new task.
    showLoadingText();
    new ListenersGetterTask(shoutRadius, preferencesDataSource.getCurrentLocation(), getListenersGetterListener(), this).execute();
  }

  private ListenersGetterListener getListenersGetterListener() {
    return new ListenersGetterListener() {
      @Override
      public void onSuccess(int listeners) {
        listenersLoaded = true;
        updateListenersCount(listeners);
      }

      @Override
      public void onError() {
        // Passing null clears the text, so the loading message does not stay on screen after a
        // failure.
        updateListenersCount(null);
        Snackbar.make(toolbar, R.string.no_internet_message, Snackbar.LENGTH_LONG).show();
      }
    };
  }

  private void showLoadingText() {
    listenersCountText.setText(getString(R.string.new_shout_loading_listeners));
  }

  /**
   * Maps the count to text: null becomes empty, 0 the no-listeners string, 1 the one-listener
   * string, and above 1 the many-listeners format filled with the number (5 gives that string
   * formatted with 5). A negative count matches no branch and leaves the text empty.
   */
  private void updateListenersCount(Integer listeners) {
    String listenersText = "";
    if (listeners == null) {
      listenersText = "";
    } else if (listeners == 0) {
      listenersText = getString(R.string.new_shout_no_listeners);
    } else if (listeners == 1) {
      listenersText = getString(R.string.new_shout_one_listener);
    } else if (listeners > 1) {
      listenersText = String.format(getString(R.string.new_shout_many_listeners), listeners);
    }
    listenersCountText.setText(listenersText);
  }

  private void configShoutBar() {
    Button actionButton = (Button) findViewById(R.id.new_shout_send_button);
    shoutButton = new MegaphoneSendButton(actionButton, findViewById(R.id.new_shout_progress));
    // The button follows changes to shoutText, but it starts disabled because of the disable call
    // below.
    shoutButton.startTrackingTextChange(shoutText);
    shoutButton.onClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendShout();
      }
    });
    shoutButton.disable();
  }

  private void loadChannelFromIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // The id is read under IntentExtra.CHANNEL_ID.toString(); if it is absent, the current
      // channel is kept.
      String channelId = extras.getString(IntentExtra.CHANNEL_ID.toString());
      if (channelId != null) {
        channel = channelController.load(channelId);
        updateChannelView();
      }
    }
  }

  private void updateChannelView() {
    channelNameText.setText(Channel.SYMBOL + channel.getName());
  }

  private void sendShout() {
    // Without a current location nothing happens and no message is shown.
    if (preferencesDataSource.getCurrentLocation() != null) {
      UserProfile profile = preferencesDataSource.getUserProfile();
      // After an undefined profile the send is deferred: a RESULT_OK from the dialog calls
      // sendShout again, which checks location and profile once more.
      if (!profile.isDefined()) {
        openProfileDialogActivity();
      } else {
        new ShoutPosterTask(shoutText.getText(), profile.getUsername(), profile.getPictureUrl(), preferencesDataSource.getCurrentLocation(), shoutRadius,channel, getShoutTaskListener() ,this).execute();
        // Puts the button into its loading state while the task runs; onErrorSendingShout enables
        // it again.
        shoutButton.loading();
      }
    }
  }

  private void openProfileDialogActivity() {
    Intent i = new Intent(this, ProfileDialogActivity.class);
    startActivityForResult(i, PROFILE_RESULT_CODE);
  }

  private void openSelectChannelActivity() {
    Intent i = new Intent(this, SelectChannelActivity.class);
    startActivityForResult(i, CHANNEL_RESULT_CODE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The two checks are independent, and results other than RESULT_OK are ignored.
    if (requestCode == PROFILE_RESULT_CODE && resultCode == RESULT_OK) {
      sendShout();
    }
    if (requestCode == CHANNEL_RESULT_CODE && resultCode == RESULT_OK) {
      loadChannelFromIntent(data);
    }
  }

  private ShoutPosterListener getShoutTaskListener() {
    return new ShoutPosterListener() {
      @Override
      public void onSuccess(Shout shout) {
        onShoutSent(shout);
      }

      @Override
      public void onError() {
        onErrorSendingShout();
      }
    };
  }

  private void onShoutSent(Shout shout) {
    // The posted shout is stored locally before the screen closes.
    shoutController.addCurrentUserShout(shout);
    finish();
  }

  private void onErrorSendingShout() {
    shoutButton.enable();
  }

  private void createReceivers() {
    channelAddedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Any exception from reloading is caught and logged; String.valueOf prints "null" when the
        // exception has no message.
        try {
          loadRecentlyUsedChannel();
        } catch (Exception e) {
          Log.e("channelAddedReceiver", String.valueOf(e.getMessage()));
        }
      }
    };
  }

  private void registerReceivers() {
    registerReceiver(channelAddedReceiver, new IntentFilter(Intents.CHANNEL_ADDED.toString()));
  }

  private void unregisterReceivers() {
    unregisterReceiver(channelAddedReceiver);
  }
}
