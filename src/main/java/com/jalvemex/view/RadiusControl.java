/*
 * Maps a SeekBar to a search radius in 50-meter steps up to 2000 meters, kept within a user-set
 * maximum. The radius is reported to a RadiusChangeListener while the bar moves and again when the
 * drag ends. setListener must be called before the bar changes, because both callbacks call the
 * listener without a null check.
 */
package com.jalvemex.view;

import android.view.View;
import android.widget.SeekBar;

public class RadiusControl {

    public static int MAX_RADIUS_IN_METERS  = 2000;
    public static int RADIUS_INTERVAL_IN_METERS          = 50;
    public static int DEFAULT_USER_MAX_RADIUS_IN_METERS = 2000;

    private View radiusControlView;
    private SeekBar radiusSeekBar;
    private int seekBarUserMaxValue;

    private RadiusChangeListener listener;

    public RadiusControl(View radiusControlView, SeekBar radiusSeekBar) {
        this.radiusControlView = radiusControlView;
        this.radiusSeekBar = radiusSeekBar;

        // 2000 / 50 gives 40 steps: progress 1 is 50 m and progress 40 is 2000 m.
        this.radiusSeekBar.setMax(MAX_RADIUS_IN_METERS / RADIUS_INTERVAL_IN_METERS);

        setUserMaxRadius(DEFAULT_USER_MAX_RADIUS_IN_METERS);

        // Starts halfway to the user maximum: 40 / 2 is progress 20, which is 1000 m.
        this.radiusSeekBar.setProgress(seekBarUserMaxValue / 2);

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps progress to the range 1 through the user maximum. setProgress calls this
                // method again with the clamped value, so the listener is also told the clamped
                // radius.
                if (progress > seekBarUserMaxValue)
                    seekBar.setProgress(seekBarUserMaxValue);
                else if (progress==0)
                    seekBar.setProgress(1);

                listener.onRadiusChanging(getCurrentRadius());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onRadiusChanged(getCurrentRadius());
            }
        });
    }

    public void setUserMaxRadius(int meters) {
        // Integer division drops any remainder: 1230 m gives 24 steps, a 1200 m cap.
        this.seekBarUserMaxValue = meters / RADIUS_INTERVAL_IN_METERS;
    }

    public int getCurrentRadius() {
        return radiusSeekBar.getProgress() * RADIUS_INTERVAL_IN_METERS;
    }

    public void show() {
        radiusControlView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        radiusControlView.setVisibility(View.GONE);
    }

    public void setListener(RadiusChangeListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return radiusSeekBar;
    }

}
