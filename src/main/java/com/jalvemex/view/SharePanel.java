/*
 * Shows or hides a share panel by switching its visibility between VISIBLE and GONE, so a hidden
 * panel also takes no space in the layout.
 */
package com.jalvemex.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class SharePanel {
    private Context context;

    private View panel;
    private Button inviteButton;

    public SharePanel(View panel, Button inviteButton, Context context) {
        this.panel = panel;
        this.inviteButton = inviteButton;
        this.context = context;

        config();
    }

    private void config() {
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }
}
