/*
 * Logs in through SimpleFacebook, asks for the profile's ID and first name, and turns the ID into
 * normal and large Graph picture URLs for the listener. setUp must run before load or
 * onActivityResult, because both use the SimpleFacebook instance it obtains. Control passes from
 * load to the login callback, then to loadProfile, then to the profile callback, and finally to
 * the listener. Each failure, exception or cancel in either stage reports onError instead.
 */
package com.jalvemex.profile;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.List;

public class FacebookPictureLoader {

    //TODO do not hard code facebook url.
    private static String FACEBOOK_PICTURE_URL = "https://graph.facebook.com/<ID>/picture?type=normal";
    /**
     * onComplete replaces the <ID> token in both templates with the profile ID, so an ID of 42
     * gives a URL ending in 42/picture?type=large.
     */
    private static String FACEBOOK_LARGE_PICTURE_URL = "https://graph.facebook.com/<ID>/picture?type=large";

    public FacebookPictureLoader(FacebookPictureLoaderListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    private FacebookPictureLoaderListener listener;
    private SimpleFacebook simpleFacebook;
    private Activity activity;

    public void configPermissions() {

    }

    public void setUp() {
        // Until this runs, simpleFacebook is null, so calling load or onActivityResult first
        // throws NullPointerException.
        simpleFacebook = SimpleFacebook.getInstance(activity);
    }

    public void load() {
        // The outcome arrives later through onLoginListener, not as a return value.
        simpleFacebook.login(onLoginListener);
    }

    private final OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
            // The accepted and declined permission lists are ignored, and any successful login
            // goes on to the profile request.
            loadProfile();
        }

        @Override
        public void onFail(String reason) {
            listener.onError();
        }

        @Override
        public void onException(Throwable throwable) {
            listener.onError();
        }

        @Override
        public void onCancel() {
            listener.onError();
        }
    };


    private void loadProfile() {
        // The first name is requested but never passed on, because the listener only receives
        // URLs.
        Profile.Properties properties = new Profile.Properties.Builder()
                .add(Profile.Properties.ID)
                .add(Profile.Properties.FIRST_NAME)
                .build();
        simpleFacebook.getProfile(properties, onProfileListener);
    }

    private final OnProfileListener onProfileListener = new OnProfileListener() {

        @Override
        public void onComplete(Profile profile) {
            // With no ID, no URL can be built, and neither listener method is called.
            if (profile.getId() != null) {
                listener.onSuccess(FACEBOOK_PICTURE_URL.replace("<ID>", profile.getId().toString()), FACEBOOK_LARGE_PICTURE_URL.replace("<ID>", profile.getId().toString()));
            }
        }

        @Override
        public void onFail(String reason) {
            listener.onError();
        }

        @Override
        public void onException(Throwable throwable) {
            listener.onError();
        }
    };


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result back to SimpleFacebook so the login started in load can
        // finish.
        simpleFacebook.onActivityResult(requestCode, resultCode, data);
    }
}
