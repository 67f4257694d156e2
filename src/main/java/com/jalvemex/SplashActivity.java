/*
 * Chooses at launch between going straight to FeedActivity and registering this device first. When
 * registration is needed, a CreateDeviceTask runs with this activity as its listener: success
 * arrives through onDeviceCreated and opens the feed, while failure arrives as an
 * ERROR_CREATING_DEVICE broadcast. The failure shows the retry button after a short delay, and
 * pressing it restarts the task. The broadcast receiver exists only on the registration path, so
 * onDestroy unregisters it only when it was created.
 */
package com.jalvemex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.jalvemex.entity.Device;
import com.jalvemex.intent.Intents;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.task.CreateDeviceListener;
import com.jalvemex.task.CreateDeviceTask;

/**
 * Entry screen. A stored device means registration is done and FeedActivity opens at once;
 * otherwise a device is created, with a retry button on failure.
 */
public class SplashActivity extends Activity implements CreateDeviceListener {

    /**
     * Delay in milliseconds before the retry button appears, 1000 meaning one second.
     */
    private static int RETRY_TIME_OUT = 1000;

    private PreferencesDataSource preferencesDataSource;
    private BroadcastReceiver onErrorCreatingDevice;
    private Button retryButton;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        retryButton = (Button) findViewById(R.id.retry_button);
        progressView = findViewById(R.id.splash_progress);

        preferencesDataSource = new PreferencesDataSource(getApplicationContext());
        if (!isDeviceCreatedOnServer()) {
            createDevice();
        } else {
            openMainActivity();
        }
    }

    private boolean isDeviceCreatedOnServer() {
        // A stored device is taken as proof of registration; no server check is made here.
        return preferencesDataSource.getDevice() != null;
    }

    private void openMainActivity() {
        Intent i = new Intent(this, FeedActivity.class);
        startActivity(i);
        // Finishing removes the splash screen from the back stack, so Back from the feed does not
        // return here.
        finish();
    }

    private void createDevice() {

        showProgress();

        // Each retry hides the button and shows progress before starting a fresh task.
        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                startCreateDeviceTask();
            }
        });

        onErrorCreatingDevice = onErrorCreatingDevice();
        registerReceiver(onErrorCreatingDevice, new IntentFilter(Intents.ERROR_CREATING_DEVICE.toString()));

        startCreateDeviceTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when the device was already stored, because createDevice never ran.
        if (onErrorCreatingDevice != null) {
            unregisterReceiver(onErrorCreatingDevice);
        }
    }

    private void startCreateDeviceTask() {
        new CreateDeviceTask(getApplicationContext(), SplashActivity.this).execute();
    }

    private BroadcastReceiver onErrorCreatingDevice() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showRetryButtonAfterSomeSecs();
            }
        };
    }

    @Override
    public void onDeviceCreated(Device device) {
        openMainActivity();
    }

    private void showRetryButtonAfterSomeSecs() {
        // The Handler is created on the main thread, so showRetryButton runs there after the
        // delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showRetryButton();
            }
        }, RETRY_TIME_OUT);
    }

    /**
     * Retry button and progress view are always shown one at a time.
     */
    private void showRetryButton() {
        retryButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    private void showProgress() {
        retryButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

}
