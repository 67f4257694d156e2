/*
 * Callback that receives a preloaded UserProfile, or a failure.
 */
package com.jalvemex.profile;

import com.jalvemex.entity.UserProfile;

public interface ProfilePreLoaderListener {
    void onSuccess(UserProfile user);
    void onError();
}
