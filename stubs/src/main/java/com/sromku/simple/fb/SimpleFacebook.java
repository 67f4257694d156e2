// Stand-in for the Simple Facebook library; not the real library.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Collections;

/**
 * Sign-in stand-in. There is no Facebook here: login succeeds only for an account handed in from
 * outside through the Java system properties "facebook.id" (required) and "facebook.name"
 * (optional), and otherwise fails. Every result is posted to the main looper, never delivered
 * from inside the call.
 */
public class SimpleFacebook {

    private static final String ID_PROPERTY = "facebook.id";
    private static final String NAME_PROPERTY = "facebook.name";

    private static SimpleFacebook instance;

    private String userId;
    private String userName;

    private SimpleFacebook() {
    }

    /**
     * One shared instance, so the session outlives the activity that started it.
     */
    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public synchronized boolean isLogin() {
        return userId != null;
    }

    public void login(final OnLoginListener listener) {
        final String id = System.getProperty(ID_PROPERTY);
        if (id == null || id.trim().isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail("No Facebook account given (set the " + ID_PROPERTY + " system property)");
                }
            });
            return;
        }
        final String name = System.getProperty(NAME_PROPERTY);
        synchronized (this) {
            userId = id.trim();
            userName = name;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLogin("stand-in-token-" + id.trim(),
                        Collections.singletonList(Permission.PUBLIC_PROFILE),
                        Collections.<Permission>emptyList());
            }
        });
    }

    public void getProfile(Profile.Properties properties, final OnProfileListener listener) {
        String id;
        String name;
        synchronized (this) {
            id = userId;
            name = userName;
        }
        if (id == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail("Not logged in");
                }
            });
            return;
        }
        final Profile profile = new Profile(
                properties.contains(Profile.Properties.ID) ? id : null,
                properties.contains(Profile.Properties.NAME) ? name : null);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(profile);
            }
        });
    }

    public void logout(final OnLogoutListener listener) {
        synchronized (this) {
            userId = null;
            userName = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    /**
     * No login screen is ever started, so there is no result to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Nothing is held per activity, so there is nothing to release.
     */
    public void clean() {
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
