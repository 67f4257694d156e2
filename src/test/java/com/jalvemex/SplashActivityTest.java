/*
 * Checks the two ways the splash screen reaches the feed. With a device already registered,
 * launching lands on FeedActivity after one step. With no server, the splash swaps its progress
 * for a retry button; once startServer runs, a click on that button registers the device and moves
 * on to the feed.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalvemex.preferences.PreferencesDataSource;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void storedDeviceOpensFeedAtOnce() throws Exception {
        registerDevice();

        phone.launchApp();
        phone.step();

        assertTrue(phone.top() instanceof FeedActivity);
    }

    @Test
    public void retryAfterFailureRegistersTheDevice() throws Exception {
        SplashActivity splash = (SplashActivity) phone.launchApp();
        View retry = splash.findViewById(R.id.retry_button);
        View progress = splash.findViewById(R.id.splash_progress);

        // No server yet: the progress gives way to the retry button.
        assertTrue(phone.waitUntil(() -> retry.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, progress.getVisibility());

        startServer();
        retry.performClick();
        // The progress must be visible again straight after the click, before the wait for the
        // feed below.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(phone.waitUntil(() -> phone.top() instanceof FeedActivity, 5000));
        // A stored device shows that registration happened, not just navigation.
        assertNotNull(new PreferencesDataSource(app).getDevice());
    }
}
