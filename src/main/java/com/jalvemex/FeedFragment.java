/*
 * Shows the same shout list as the feed screen, inside a fragment. The controller, the list and
 * the receivers are built in onViewCreated from the view's context. The receivers live on the host
 * activity and are released in onDestroyView. Taps open a shout's detail screen, and swipes remove
 * it from the list and storage. After each added shout, the fragment broadcasts
 * FEED_REQUEST_FOCUS.
 */
package com.jalvemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvemex.controller.ChannelController;
import com.jalvemex.controller.ShoutController;
import com.jalvemex.entity.Shout;
import com.jalvemex.feed.Feed;
import com.jalvemex.feed.FeedAdapter;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.persistence.ShoutsDataSource;
import com.jalvemex.view.ItemClickSupport;

public class FeedFragment extends Fragment {
    private RecyclerView feedRecyclerView;
    private BroadcastReceiver shoutAddedReceiver;
    private BroadcastReceiver shoutUpdatedReceiver;

    /**
     * This controller is rebuilt each time the view is created, so every new view gets fresh data
     * sources.
     */
    private ShoutController shoutController;

    private Feed feed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's layout is inflated without attaching it, leaving the container to add it.
        return inflater.inflate(R.layout.feed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The controller must exist before configFeed, which loads every stored shout through it
        // into the adapter.
        shoutController = new ShoutController(new ShoutsDataSource(view.getContext()), new ChannelController(new ChannelsDataSource(view.getContext()), view.getContext()), view.getContext());
        configFeed(view);
        createReceivers();
        // Receivers are registered on the host activity, so they stay registered until
        // onDestroyView unregisters them there.
        registerReceivers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering calls getActivity(), so it relies on the fragment still being attached
        // during onDestroyView.
        unregisterReceivers();
    }

    private void configFeed(View view) {
        feedRecyclerView = (RecyclerView) view.findViewById(R.id.feed_recycler_view);
        feedRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        feedRecyclerView.setLayoutManager(llm);

        // Every stored shout fills the adapter. Feed then wraps the list and the empty view for
        // later changes.
        feedRecyclerView.setAdapter(new FeedAdapter(shoutController.loadAll()));
        feed = new Feed(feedRecyclerView, view.findViewById(R.id.feed_empty_view));

        ItemClickSupport.addTo(feedRecyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        // The position indexes the adapter's shout list. A pending news count is
                        // cleared before the detail screen opens.
                        Shout item = ((FeedAdapter) recyclerView.getAdapter()).getShouts().get(position);
                        if (item.getNewsCount()>0) {
                            shoutController.clearNewsCount(item);
                        }

                        openShoutDetailActivity(item);
                    }
                });

        // Drag flags of 0 plus onMove returning false leave only left and right swipes.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Storage is deleted only when Feed.remove returns a shout.
                Shout deletedShout = feed.remove(viewHolder.getAdapterPosition());
                if (null != deletedShout)
                    shoutController.delete(deletedShout);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(feedRecyclerView);
    }

    private void openShoutDetailActivity(Shout shout) {
        // Only the shout id is passed, under the SHOUT_ID key.
        Intent intent = new Intent(getActivity().getBaseContext(), ShoutDetailActivity.class);
        intent.putExtra(IntentExtra.SHOUT_ID.toString(), shout.getId());
        startActivity(intent);
    }

    private void createReceivers() {
        shoutAddedReceiver = shoutAddedReceiver();
        shoutUpdatedReceiver = shoutUpdatedReceiver();
    }

    private void registerReceivers(){
        getActivity().registerReceiver(shoutAddedReceiver, new IntentFilter(Intents.SHOUT_ADDED.toString()));
        getActivity().registerReceiver(shoutUpdatedReceiver, new IntentFilter(Intents.SHOUT_UPDATED.toString()));
    }

    private void unregisterReceivers(){
        getActivity().unregisterReceiver(shoutAddedReceiver);
        getActivity().unregisterReceiver(shoutUpdatedReceiver);
    }

    private BroadcastReceiver shoutAddedReceiver(){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The broadcast carries only an id, so the shout is reloaded. Any failure,
                    // including missing extras, is caught and logged, and no focus broadcast is
                    // sent.
                    String shoutId = intent.getExtras().getString(IntentExtra.SHOUT_ID.toString());
                    Shout shout = shoutController.load(shoutId);
                    feed.addShout(shout);
                    // The focus request goes out only after the shout was added without an
                    // exception.
                    sendRequestFocusBroadcast();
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
                    // An update replaces the entry through Feed.update and sends no focus request.
                    feed.update(shout);

                }catch (Exception e){
                    Log.e("replyReceiver", String.valueOf(e.getMessage()));
                }
            }
        };
    }

    private void sendRequestFocusBroadcast() {
        // The intent names only the action and carries no extras, so every receiver of
        // FEED_REQUEST_FOCUS gets it.
        Intent intent = new Intent(Intents.FEED_REQUEST_FOCUS.toString());
        getContext().sendBroadcast(intent);
    }
}
