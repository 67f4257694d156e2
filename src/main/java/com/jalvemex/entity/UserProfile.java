/*
 * Holds a user's name and two picture URLs. Instances come only from the newProfile factories,
 * because the constructor is private. isDefined treats a profile as set up once it has a non-empty
 * user name.
 */
package com.jalvemex.entity;

import com.jalvemex.utils.Utils;

public class UserProfile {

    private String username;
    private String pictureUrl;
    private String largePictureUrl;

    public static UserProfile newProfile(String username, String pictureUrl, String largePictureUrl) {
        UserProfile userProfile = new UserProfile();
        userProfile.username = username;
        userProfile.pictureUrl = pictureUrl;
        userProfile.largePictureUrl = largePictureUrl;
        return userProfile;
    }

    /**
     * Both picture URLs stay null until setPictureUrls is called.
     */
    public static UserProfile newProfile(String username) {
        UserProfile userProfile = new UserProfile();
        userProfile.username = username;
        return userProfile;
    }

    private UserProfile() {}

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLargePictureUrl() {
        return largePictureUrl;
    }

    public boolean isDefined() {
        return !Utils.isEmpty(username);
    }

    /**
     * Both URLs are always replaced together, so passing null for one clears it.
     */
    public void setPictureUrls(String pictureUrl, String largePictureUrl) {
        this.pictureUrl = pictureUrl;
        this.largePictureUrl = largePictureUrl;
    }

}
