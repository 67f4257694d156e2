/*
 * Adapts a Listeners value to a grid of at most six cells, each showing a listener's name and a
 * circle-cropped picture loaded with Glide. setListeners swaps the data and calls
 * notifyDataSetChanged so the grid asks again for the count and the views. The cell count comes
 * from the total listener count, but cell contents come from the sample list, so cells past the
 * sample are drawn blank.
 */
package com.jalvemex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvemex.R;
import com.jalvemex.entity.Listener;
import com.jalvemex.entity.Listeners;
import com.jalvemex.utils.CircleTransform;

public class ListenersGridViewAdapter extends BaseAdapter {

    public static int MAX_SIZE = 6;

    private Listeners listeners = Listeners.getEmptyList();
    private final LayoutInflater inflater;
    private Context context;

    public ListenersGridViewAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListeners(Listeners listeners) {
        this.listeners = listeners;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The cell count is the total capped at MAX_SIZE: with 10 listeners and a sample of 4, six
        // cells show and the last two are blank.
        return  listeners.getCount()>MAX_SIZE ? MAX_SIZE : listeners.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not used; every position returns null here and 0 below.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View listenerView = view;

        // Recycled cells are reused, so the name and picture below are set on every call to
        // overwrite what the previous listener left.
        if (listenerView == null) {
            listenerView = inflater.inflate(R.layout.listeners_grid_item, null);
        }

        Listener listener;

        // Positions past the sample get an empty Listener, which takes the null-name and
        // default-picture branches.
        if (i<listeners.getSample().size())
            listener = listeners.getSample().get(i);
        else
            listener = new Listener();

        if (listener.getUserName() != null) {
            TextView textView = (TextView) listenerView.findViewById(R.id.listener_name);
            textView.setText(listener.getUserName());
        } else {
            ((TextView) listenerView.findViewById(R.id.listener_name)).setText("");
        }

        if (listener.getPictureUrl() != null) {
            Glide.with(context)
                    .load(listener.getPictureUrl())
                    .centerCrop()
                    .placeholder(R.drawable.user_default_picture)
                    .transform(new CircleTransform(listenerView.getContext()))
                    .into((ImageView) listenerView.findViewById(R.id.listener_picture));
        } else {
            Glide.with(context)
                    .load(R.drawable.user_default_picture)
                    .centerCrop()
                    .transform(new CircleTransform(listenerView.getContext()))
                    .into((ImageView) listenerView.findViewById(R.id.listener_picture));
        }

        return listenerView;
    }



}
