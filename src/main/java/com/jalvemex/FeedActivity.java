/*
 * Runs the main screen: a map, a side drawer, a list of shouts and a button to write a new one.
 * onCreate builds the preferences source and the ShoutController first, because the feed, the map
 * and the button listeners read them. It then wires the views, cloud messaging, broadcast
 * receivers and helpers. The lifecycle callbacks move the location tracker between foreground
 * (onStart) and background (onStop), keep a foreground flag in preferences and clear notifications
 * on resume. Taps, swipes and shout broadcasts all go through one ShoutController and one Feed, so
 * the list and the stored shouts stay in step.
 */
package com.jalvemex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.MapFragment;
import com.jalvemex.analytics.EasyTrackerProxy;
import com.jalvemex.channel.DefaultChannelLoader;
import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Shout;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.feed.Feed;
import com.jalvemex.feed.FeedAdapter;
import com.jalvemex.gcm.GcmKeepAliveAlarm;
import com.jalvemex.gcm.MegaphoneGCM;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.location.LocationTrackerStateUpdater;
import com.jalvemex.map.Map;
import com.jalvemex.map.MapLocationUpdater;
import com.jalvemex.notification.NotificationManager;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.utils.Utils;
import com.jalvemex.view.DialogManager;
import com.jalvemex.view.ErrorMessages;
import com.jalvemex.view.GPSMonitor;
import com.jalvemex.view.ItemClickSupport;
import com.melnykov.fab.FloatingActionButton;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Every field is filled in onCreate. Later callbacks assume that, so a field used before its
 * config step runs would be null.
 */
public class FeedActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * This is header view 0 of the navigation view; loadDrawerView reads the user name and picture
     * views from it.
     */
    private View drawerHeader;

    private Toolbar toolbar;
    private FloatingActionButton newShoutFab;

    private RecyclerView feedRecyclerView;
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy. Shout broadcasts
     * therefore reach the list even while the activity is stopped.
     */
    private BroadcastReceiver shoutAddedReceiver;
    private BroadcastReceiver shoutUpdatedReceiver;

    private ShoutController shoutController;
    private PreferencesDataSource preferencesDataSource;

    private MapLocationUpdater mapLocationUpdater;
    private NotificationManager notificationManager;
    private DialogManager dialogManager;
    private GPSMonitor gpsMonitor;
    private ErrorMessages errorMessages;

    /**
     * The map is built lazily by configMapIfNeeded. Its null check is the only guard against
     * building it twice.
     */
    private Map map;
    private MegaphoneGCM gcm;
    private Feed feed;

    private LocationTrackerStateUpdater locationTrackerStateUpdater;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        // The toolbar comes first so that the menu icon is installed before the drawer listener is
        // attached.
        configToolBar();

        // Data sources and controllers must exist before configFeed, configMapIfNeeded and
        // configNewShoutFab, which read preferencesDataSource and shoutController.
        configDataSources();
        configControllers();
        new DefaultChannelLoader(this).loadIfNotLoaded();

        configDrawerView();
        configGCM();
        configFeed();
        configMapScroll();
        // This is the first real build of the map and of mapLocationUpdater. The registration call
        // at the end of onCreate depends on it having run.
        configMapIfNeeded();
        configNewShoutFab();
        setGcmKeepAliveAlarm();

        createReceivers();
        registerReceivers();

        // These helpers are built after configNewShoutFab because ErrorMessages takes the button.
        // GPSMonitor needs the DialogManager built just before it.
        locationTrackerStateUpdater = new LocationTrackerStateUpdater(this, preferencesDataSource);
        notificationManager = new NotificationManager(this);
        dialogManager = new DialogManager(this);
        gpsMonitor = new GPSMonitor(dialogManager, this);
        errorMessages = new ErrorMessages(newShoutFab, this);
        errorMessages.registerReceivers();
        mapLocationUpdater.registerLocationUpdateReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map already exists after onCreate, so this call returns at once unless map is still
        // null.
        configMapIfNeeded();
        // This runs on every start. Without the location permission it asks again each time, so a
        // user who denied it is asked at each return to the screen.
        startLocationTrackerInForeground();
        EasyTrackerProxy.activityStart(this);
    }

    /**
     * With the permission, it switches the tracker to foreground mode and then runs the GPS and
     * tutorial checks. Without it, the work waits for onRequestPermissionsResult to call this
     * method again after a grant.
     */
    private void startLocationTrackerInForeground(){
        if ( hasLocationPermission() ){
            locationTrackerStateUpdater.updateOnStart();
            afterLocationTrackerStartedInForeground();
        }else{
            requestLocationPermission();
        }
    }

    private void afterLocationTrackerStartedInForeground(){
        // These checks run only once tracking has started, so the GPS prompt and the tutorial
        // never appear before the permission is granted.
        gpsMonitor.checkGPSIfMessageNotShownRecently();
        showTutorialIfFeedEmpty();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the fine-location request is handled; any other request code falls through and does
        // nothing.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-entering through the normal path checks the permission again before
                    // starting the tracker.
                    startLocationTrackerInForeground();
                } else {
                    // On a denial it explains why location is needed. "Allow" requests the
                    // permission again, which can loop back here on another denial; "deny" only
                    // closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.location_permission_message))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.location_permission_message_allow), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    requestLocationPermission();
                                }
                            })
                            .setNegativeButton(getString(R.string.location_permission_message_deny), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only between onResume and onPause, so other code can tell whether the
        // feed is visible.
        preferencesDataSource.saveIsFeedInForeground(true);
        gcm.checkPlayServices();
        mapLocationUpdater.refreshLocation();
        // The drawer is reloaded on each resume so that profile changes made in another screen
        // show up on return.
        loadDrawerView(preferencesDataSource.getUserProfile());
        dialogManager.dismissDialogs();
        // Notifications are cleared whenever the feed becomes visible.
        notificationManager.deleteAll();
    }

    @Override
    protected void onPause(){
        super.onPause();
        preferencesDataSource.saveIsFeedInForeground(false);
        dialogManager.dismissDialogs();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The switch to background tracking happens only with the permission. onDestroy, however,
        // calls updateOnDestroy whether or not the permission was granted.
        startLocationTrackerInBackground();
        EasyTrackerProxy.activityStop(this);
    }

    private void startLocationTrackerInBackground() {
        if ( hasLocationPermission() ) {
            locationTrackerStateUpdater.updateOnStop();
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationTrackerStateUpdater.updateOnDestroy();
        // Teardown mirrors the registrations made in onCreate. Each receiver is registered once
        // there, so each is unregistered once here.
        mapLocationUpdater.unregisterLocationUpdateReceiver();
        dialogManager.dismissDialogs();
        errorMessages.unregisterReceivers();
        unregisterReceivers();
    }

    private void configToolBar() {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        // Both the collapsing layout and the toolbar are null-checked, so a layout without them
        // still loads. The drawer icon is then not shown.
        if(null != collapsingToolbarLayout)
            collapsingToolbarLayout.setTitle(getString(R.string.toolbar_title_feed));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            ActionBar actionbar = getSupportActionBar();
            // The home button shows a menu icon; onOptionsItemSelected turns a tap on it into
            // opening the drawer.
            actionbar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void configDrawerView() {
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.navigationView = (NavigationView) findViewById(R.id.navigation_view);
        this.drawerHeader = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // The drawer closes before the chosen screen opens. The method returns true for
                // every item, including unknown ids, which only close the drawer.
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.drawer_item_profile:
                        openProfileActivity();
                        break;
                    case R.id.drawer_item_shout:
                        openNewShoutActivity();
                        break;
                    case R.id.drawer_item_share:
                        shareText(getResources().getString(R.string.share_app));
                        break;
                    case R.id.drawer_item_settings:
                        openSettingsActivity();
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Shares the given text through Utils with this activity as the context; the drawer uses it
     * for the app's share string.
     */
    public void shareText(String shareText) {
        Utils.shareText(shareText, this);
    }

    private void openProfileActivity() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    private void openSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void loadDrawerView(UserProfile userProfile) {
        // An undefined profile leaves the header as the layout has it; no default name is written.
        if ( userProfile.isDefined() ) {
            TextView drawerUserName = (TextView) drawerHeader.findViewById(R.id.drawer_header_user_name);
            drawerUserName.setText(userProfile.getUsername());
            loadDrawerPicture(userProfile.getLargePictureUrl());
        }
    }

    private void loadDrawerPicture(String largePictureUrl) {
        ImageView drawerProfilePicture = (ImageView) drawerHeader.findViewById(R.id.drawer_header_profile_picture);
        // With a URL, the default picture shows as a placeholder until Glide finishes loading.
        // With a null URL, the default drawable is loaded directly, so a reused view never keeps
        // an old picture.
        if ( largePictureUrl != null ){
            Glide.with(this).load(largePictureUrl)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.user_default_picture_large)
                    .into(drawerProfilePicture);
        }else{
            Glide.with(this).load(R.drawable.user_default_picture_large)
                    .asBitmap()
                    .centerCrop()
                    .into(drawerProfilePicture);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here. Other items go to the superclass, whose result is
        // returned.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (this.drawerLayout != null) {
                    this.drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void configDataSources() {
        preferencesDataSource = new PreferencesDataSource(this);
        // A location saved by an earlier run is wiped. Until a new one is stored,
        // getCurrentLocation returns null and the new-shout button leads to the GPS prompt.
        preferencesDataSource.deleteCurrentLocation();
    }

    private void configControllers(){
        // One ShoutController, over shout and channel data sources, serves loading, deleting and
        // clearing news counts for this screen.
        shoutController = new ShoutController(new ShoutsDataSource(this), new ChannelController(new ChannelsDataSource(this), this), this);
    }

    private void configNewShoutFab(){
        newShoutFab = (FloatingActionButton) findViewById(R.id.new_shout_fab);
        // The location is read at click time, not when the listener is set, so a fix that arrives
        // later is seen.
        newShoutFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //La location puede ser null
                if ( preferencesDataSource.getCurrentLocation() == null ){
                    gpsMonitor.askToTurnOnGPSOrShowErrorMessage(newShoutFab);
                }else{
                    openNewShoutActivity();
                }

            }
        });
    }

    private void openNewShoutActivity() {
        Intent intent = new Intent(this, NewShoutActivity.class);
        startActivity(intent);
    }

    private void createReceivers() {
        shoutAddedReceiver = shoutAddedReceiver();
        shoutUpdatedReceiver = shoutUpdatedReceiver();
    }

    private void registerReceivers(){
        // The actions come from the Intents enum through toString, and the senders must use the
        // same strings.
        this.registerReceiver(shoutAddedReceiver, new IntentFilter(Intents.SHOUT_ADDED.toString()));
        this.registerReceiver(shoutUpdatedReceiver, new IntentFilter(Intents.SHOUT_UPDATED.toString()));
    }

    private void unregisterReceivers(){
        this.unregisterReceiver(shoutAddedReceiver);
        this.unregisterReceiver(shoutUpdatedReceiver);
    }

    private BroadcastReceiver shoutAddedReceiver(){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Broadcasts carry only the shout id, so the shout is reloaded from storage. A
                    // missing extras bundle or a failed load ends in the catch and is only logged.
                    String shoutId = intent.getExtras().getString(IntentExtra.SHOUT_ID.toString());
                    Shout shout = shoutController.load(shoutId);
                    feed.addShout(shout);
                }catch (Exception e){
                    Log.e("shoutReceiver", String.valueOf(e.getMessage()));
                }
            }
        };
    }

    private BroadcastReceiver shoutUpdatedReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    String shoutId = intent.getExtras().getString(IntentExtra.SHOUT_ID.toString());
                    Shout shout = shoutController.load(shoutId);
                    // Unlike the added receiver, this one passes the reloaded shout to Feed.update
                    // and does not add a new entry.
                    feed.update(shout);

                }catch (Exception e){
                    Log.e("replyReceiver", String.valueOf(e.getMessage()));
                }
            }
        };
    }

    private void configGCM() {
        gcm = new MegaphoneGCM(this, getApplicationContext());

        // Registration is attempted only when Play Services checks out. onResume repeats the check
        // but does not register again.
        if (gcm.checkPlayServices()) {
            gcm.handleRegistrationId();
        } else {
            Log.i("GCM", "No valid Google Play Services APK found.");
        }
    }

    private void configFeed() {
        feedRecyclerView = (RecyclerView) findViewById(R.id.feed_recycler_view);
        // Fixed size tells the RecyclerView that item changes do not alter its own size, so it can
        // skip a layout pass.
        feedRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        feedRecyclerView.setLayoutManager(llm);

        // The adapter starts with every stored shout. Feed then wraps the list and its empty view
        // for later adds, updates and removals.
        feedRecyclerView.setAdapter(new FeedAdapter(shoutController.loadAll()));
        feed = new Feed(feedRecyclerView, findViewById(R.id.feed_empty_view));

        ItemClickSupport.addTo(feedRecyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        // The position indexes the adapter's own shout list, which Feed keeps in
                        // step. The news count is cleared before the detail screen opens, so the
                        // list does not show stale news afterwards.
                        Shout item = ((FeedAdapter) recyclerView.getAdapter()).getShouts().get(position);
                        if (item.getNewsCount() > 0) {
                            shoutController.clearNewsCount(item);
                        }

                        openShoutDetailActivity(item);
                    }
                });

        // The drag flags are 0 and onMove returns false, so items can only be swiped left or
        // right, never reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The shout comes off the list first and is deleted from storage only when Feed
                // returns one. A null result leaves storage unchanged.
                Shout deletedShout = feed.remove(viewHolder.getAdapterPosition());
                if (null != deletedShout)
                    shoutController.delete(deletedShout);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(feedRecyclerView);
    }

    private void openShoutDetailActivity(Shout shout) {
        Intent intent = new Intent(getBaseContext(), ShoutDetailActivity.class);
        // Only the id is passed, under the same SHOUT_ID key the receivers read.
        intent.putExtra(IntentExtra.SHOUT_ID.toString(), shout.getId());
        startActivity(intent);
    }

    private void configMapScroll() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();

        // With canDrag false, a drag that starts on the app bar itself does not collapse or expand
        // it. It still moves when the list below scrolls.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        layoutParams.setBehavior(behavior);
    }

    private void configMapIfNeeded() {
        if (map == null) {
            // The view under location_loading is handed to Map along with the preferences.
            // MapLocationUpdater is built only here, so it exists exactly when the map does.
            map = new Map(this, preferencesDataSource, findViewById(R.id.location_loading));
            map.setUpMapIfNeeded((MapFragment)getFragmentManager().findFragmentById(R.id.map));
            mapLocationUpdater = new MapLocationUpdater(map, this);
        }
    }

    private void setGcmKeepAliveAlarm() {
        // A new alarm is started on each onCreate, for example after each rotation.
        GcmKeepAliveAlarm gcmKeepAliveAlarm = new GcmKeepAliveAlarm(this);
        gcmKeepAliveAlarm.start();
    }

    private void showTutorialIfFeedEmpty(){
        // The tutorial shows at most once: only when the saved flag is unset and the adapter has
        // no items. The flag is saved right after the tooltip is shown.
        if ( ! preferencesDataSource.feedTutorialAlreadyViewed() && feedRecyclerView.getAdapter().getItemCount() == 0 ){
            showTutorial();
            preferencesDataSource.saveFeedTutorialAlreadyViewed(true);
        }
    }

    private void showTutorial() {
        // The tooltip sits above the new-shout button. It appears after 1000 ms and closes on a
        // touch inside or outside it, or after 6000 ms.
        Tooltip.TooltipView tooltipView = Tooltip.make(FeedActivity.this,
                new Tooltip.Builder(101)
                        .anchor(newShoutFab, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 6000)
                        .activateDelay(800)
                        .showDelay(1000)
                        .text(getString(R.string.feed_tutorial))
                        .maxWidth(800)
                        .withArrow(true)
                        .withOverlay(false)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build());
        tooltipView.show();
    }
}
