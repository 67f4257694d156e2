/*
 * Callback that receives the loaded Facebook UserProfile, or a failure.
 */
package com.jalvemex.profile;

import com.jalvemex.entity.UserProfile;

public interface FacebookProfileLoaderListener {
    void onSuccess(UserProfile user);
    void onError();
}
