/*
 * Keeps a send button in step with a text field and a progress view. While a field is tracked, its
 * text watcher enables the button when text appears and disables it when the field becomes empty.
 * loading swaps the button for the progress view, and both enable and disable switch back, so any
 * state change shows the button again.
 */
package com.jalvemex.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class MegaphoneSendButton {

    private View button;
    private View progress;
    private EditText text;
    private TextWatcher textWatcher;
    /**
     * Holds the last applied state, so the watcher calls enable or disable only when the state
     * actually changes.
     */
    private boolean enabled;

    public MegaphoneSendButton(View button, View progress){
        this.button = button;
        this.progress = progress;
        textWatcher = getOnShoutTextChangedListener();
    }

    public void onClick(View.OnClickListener listener) {
        this.button.setOnClickListener(listener);
    }

    public void startTrackingTextChange(EditText text) {
        this.text = text;
        text.addTextChangedListener(textWatcher);
    }

    public void stopTrackingTextChange(EditText text) {
        // The stored field is cleared, but the watcher is removed from the field passed in, not
        // from the stored one.
        this.text = null;
        text.removeTextChangedListener(textWatcher);
    }

    private TextWatcher getOnShoutTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) { updateAfterTextChanged(); }
        };
    }

    private void updateAfterTextChanged() {
        boolean shoutTextHasContent = (text.getText().length() > 0);

        if (shoutTextHasContent && !enabled)
            enable();
        else if (!shoutTextHasContent && enabled)
            disable();
    }

    public void enableOnlyIfHasText(){
        // Disabling first leaves the button in a known state; it is then enabled only if a tracked
        // field has text, so with no tracked field it stays disabled.
        disable();

        boolean hasText = text != null && text.getText().length() > 0;

        if (hasText)
            enable();
    }

    public void enable() {
        enabled = true;
        stopLoading();
        button.setClickable(true);
        button.setAlpha(1.0f);
    }

    public void disable() {
        enabled = false;
        stopLoading();
        button.setClickable(false);
        button.setAlpha(0.5f);
    }

    public void loading() {
        progress.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
    }

    public void stopLoading() {
        progress.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
    }
}
