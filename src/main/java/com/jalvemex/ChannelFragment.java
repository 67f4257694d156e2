/*
 * Lists the stored channels in a RecyclerView with an empty-state view. A tap passes the channel
 * to the host activity through ChannelSelectedListener, a left or right swipe removes it, and a
 * button opens CreateChannelActivity. A broadcast receiver for the channel-added action is created
 * and registered in onAttach and unregistered in onDestroy. When it fires it loads the channel by
 * id and appends it to the list. The controller and list are built in onViewCreated, which runs
 * after onAttach.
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
import android.widget.Button;

import com.jalvemex.channel.ChannelList;
import com.jalvemex.channel.ChannelListAdapter;
import com.jalvemex.controller.ChannelController;
import com.jalvemex.entity.Channel;
import com.jalvemex.intent.IntentExtra;
import com.jalvemex.intent.Intents;
import com.jalvemex.persistence.ChannelsDataSource;
import com.jalvemex.view.ItemClickSupport;

public class ChannelFragment extends Fragment {

    private RecyclerView channelRecyclerView;
    private BroadcastReceiver channelAddedReceiver;
    private ChannelList channelList;
    private ChannelController channelController;
    /**
     * Holds the host activity. onAttach sets it only after confirming the host implements the
     * interface.
     */
    private ChannelSelectedListener listener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.channel_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The controller is built from the view's context each time the view is created.
        channelController = new ChannelController(new ChannelsDataSource(view.getContext()), view.getContext());
        configChannelList(view);
        Button clickButton = (Button) view.findViewById(R.id.create_channel_button);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateChannelActivity();
            }
        });
    }

    public void openCreateChannelActivity(){
        Intent intent = new Intent(getContext(), CreateChannelActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        createReceivers();
        registerReceivers();
        // A host that does not implement the listener gets a ClassCastException whose message
        // names that context.
        if (!(context instanceof ChannelSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement ChannelFragment.ChannelSelectedListener");
        }
        listener = (ChannelSelectedListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceivers();
    }

    private void configChannelList(View view){
        channelRecyclerView = (RecyclerView) view.findViewById(R.id.channel_recycler_view);
        // Tells the RecyclerView that content changes do not alter its own size.
        channelRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        channelRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with whatever loadAll returns. ChannelList then wraps the same
        // RecyclerView together with the empty view.
        channelRecyclerView.setAdapter(new ChannelListAdapter(channelController.loadAll()));
        channelList = new ChannelList(channelRecyclerView, view.findViewById(R.id.channel_empty_view));

        ItemClickSupport.addTo(channelRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener(){
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The clicked position indexes the adapter's channel list directly, so a
                        // tap on the first row sends channel 0.
                        Channel channel= ((ChannelListAdapter)recyclerView.getAdapter()).getChannels().get(position);
                        listener.onChannelSelected(channel);
                    }
                });
        // Drag directions 0 turn dragging off. Swipes are accepted both left and right.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false rejects every move, so rows are never reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The row at the swiped adapter position is removed from the list. For example,
                // swiping the third row removes position 2. The stored channel is deleted only
                // when remove returns a non-null channel.
                Channel channel = channelList.remove(viewHolder.getAdapterPosition());
                if(channel != null) {
                    channelController.delete(channel);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(channelRecyclerView);
    }

    private void createReceivers(){
        channelAddedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast without extras throws here. Like any other failure in this
                    // block, it is caught below and only logged.
                    String channelId = intent.getExtras().getString(IntentExtra.CHANNEL_ID.toString());
                    Channel channel = channelController.load(channelId);
                    channelList.addChannel(channel);
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" for the
                    // log call.
                    Log.e("channelAddedReceiver", String.valueOf(e.getMessage()));
                }
            }
        };
    }

    private void registerReceivers(){
        // Only broadcasts whose action equals Intents.CHANNEL_ADDED.toString() reach the receiver.
        getContext().registerReceiver(channelAddedReceiver, new IntentFilter(Intents.CHANNEL_ADDED.toString()));
    }

    private void unregisterReceivers(){
        // Pairs with the registration in onAttach, using the same receiver instance.
        getContext().unregisterReceiver(channelAddedReceiver);
    }

    public interface ChannelSelectedListener {
        void onChannelSelected(Channel channel);
    }

}
