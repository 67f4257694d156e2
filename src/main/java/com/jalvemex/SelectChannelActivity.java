package com.jalvemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalvemex.entity.Channel;
import com.jalvemex.intent.IntentExtra;

/**
 * Lets the user pick a channel for a new shout. Hosts ChannelFragment from the layout and returns
 * the picked channel's id as the CHANNEL_ID extra with RESULT_OK. Leaving without a pick returns
 * RESULT_CANCELED, so the caller keeps its channel.
 */
public class SelectChannelActivity extends AppCompatActivity implements ChannelFragment.ChannelSelectedListener {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);
        configToolBar();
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
            ab.setTitle(R.string.toolbar_title_select_channel);
        }
    }

    @Override
    public void onChannelSelected(Channel channel) {
        Intent result = new Intent();
        result.putExtra(IntentExtra.CHANNEL_ID.toString(), channel.getId());
        setResult(RESULT_OK, result);
        finish();
    }
}
