/*
 * Loads the logged-in Facebook user's name and picture URLs into a UserProfile and can also log
 * the user out. setUp must come before load, logout, clean or onActivityResult, since all of them
 * use the SimpleFacebook instance it obtains. load stores the listener, then logs in. On success
 * it fetches the ID and name, builds normal and large picture URLs from the ID, and reports one
 * UserProfile. Login or profile failures, exceptions and cancels all go to onError. logout works
 * the same way, storing its listener before the request so the callback can report to it.
 */
package com.jalvemex.profile;

import android.app.Activity;
import android.content.Intent;

import com.jalvemex.entity.UserProfile;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.List;

public class FacebookProfileLoader {

    //TODO do not hard code facebook url.
    private static String FACEBOOK_PICTURE_URL = "https://graph.facebook.com/<ID>/picture?type=normal";
    /**
     * The profile ID replaces <ID> in each template, for example ID 42 gives a URL ending in
     * 42/picture?type=large.
     */
    private static String FACEBOOK_LARGE_PICTURE_URL = "https://graph.facebook.com/<ID>/picture?type=large";

    public FacebookProfileLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set by load and read by every login and profile callback, so load must be called before
     * those callbacks can fire.
     */
    private FacebookProfileLoaderListener profileListener;
    /**
     * Set by logout right before the request, so onLogout reports to the most recent caller.
     */
    private FacebookLogoutListener logoutListener;
    private SimpleFacebook simpleFacebook;
    private Activity activity;


    public void configPermissions() {
    }

    public void setUp() {
        // simpleFacebook stays null until this runs.
        simpleFacebook = SimpleFacebook.getInstance(activity);
    }

    /**
     * Calling load again replaces the stored listener, so results from an earlier login go to the
     * newer listener.
     */
    public void load(FacebookProfileLoaderListener listener) {
        this.profileListener = listener;
        simpleFacebook.login(onLoginListener);
    }

    private final OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
            // The permission lists are ignored, and any successful login goes on to fetch the
            // profile.
            loadProfile();
        }

        @Override
        public void onFail(String reason) {
            profileListener.onError();
        }

        @Override
        public void onException(Throwable throwable) {
            profileListener.onError();
        }

        @Override
        public void onCancel() {
            profileListener.onError();
        }
    };


    private void loadProfile() {
        // Only the ID and name are requested, which is all that onComplete reads.
        Profile.Properties properties = new Profile.Properties.Builder()
                .add(Profile.Properties.ID)
                .add(Profile.Properties.NAME)
                .build();
        simpleFacebook.getProfile(properties, onProfileListener);
    }

    private final OnProfileListener onProfileListener = new OnProfileListener() {

        @Override
        public void onComplete(Profile profile) {
            // A profile with no ID produces no callback, so neither onSuccess nor onError is
            // called.
            if (profile.getId() != null) {
                profileListener.onSuccess(UserProfile.newProfile(
                        profile.getName(),
                        FACEBOOK_PICTURE_URL.replace("<ID>", profile.getId().toString()),
                        FACEBOOK_LARGE_PICTURE_URL.replace("<ID>", profile.getId().toString()))
                );
            }
        }

        @Override
        public void onFail(String reason) {
            profileListener.onError();
        }

        @Override
        public void onException(Throwable throwable) {
            profileListener.onError();
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to SimpleFacebook so that a login started by load can complete.
        simpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    public void clean() {
        // Hands cleanup to SimpleFacebook, while this loader keeps its reference to the instance.
        simpleFacebook.clean();
    }

    public void logout(FacebookLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
        simpleFacebook.logout(onLogoutListener);
    }


    private final OnLogoutListener onLogoutListener = new OnLogoutListener() {

        @Override
        public void onLogout() {
            // Only success is reported here, because this logout listener has no failure callback.
            logoutListener.onSuccess();
        }

    };
}
