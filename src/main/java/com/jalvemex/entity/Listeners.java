/*
 * Holds a listener total and a sample of Listener entries parsed from JSON, and can take the
 * current user out of both. The count and the sample are tracked separately, so the count may be
 * larger than the sample size.
 */
package com.jalvemex.entity;

import com.jalvemex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Listeners {

    private int count;
    private List<Listener> sample;

    /**
     * A null object leaves count at 0 and sample null, which is what getEmptyList returns, so
     * getSample can yield null.
     */
    public Listeners(JSONObject echoListenersJson) {
        if (echoListenersJson != null) {
            this.count = echoListenersJson.optInt("count");

            JSONArray sampleJsonArray = echoListenersJson.optJSONArray("sample");
            this.sample = new ArrayList<>();
            // A missing or null sample array leaves the list empty.
            for (int i = 0; sampleJsonArray != null && i < sampleJsonArray.length(); i++) {
                JSONObject listenerJSON = sampleJsonArray.optJSONObject(i);
                this.sample.add(new Listener(listenerJSON));
            }
        }
    }

    public static Listeners getEmptyList() {
        return new Listeners(null);
    }

    public int getCount() {
        return count;
    }

    /**
     * The count drops by one whenever it is positive, even if the user is not found in the sample.
     */
    public void removeCurrentUser(UserProfile currentUserProfile) {
        if (count > 0) {
            count--;
            removeCurrentUserIfInSample(currentUserProfile);
        }
    }

    private void removeCurrentUserIfInSample(UserProfile currentUserProfile) {
        if (sample.size() == 0 || currentUserProfile == null) {
            return;
        }

        String userName = currentUserProfile.getUsername();
        String pictureUrl = currentUserProfile.getPictureUrl();

        if (userName == null) {
            return;
        }

        Listener listenerToRemove = null;
        for (Listener listener : sample) {
            if (userName.equals(listener.getUserName())) {
                // An entry matches when the user names are equal and the picture URLs are either
                // both non-empty and equal or both empty. Only the first match is removed.
                if ((!Utils.isEmpty(pictureUrl) && pictureUrl.equals(listener.getPictureUrl())) ||
                        (Utils.isEmpty(pictureUrl) && Utils.isEmpty(listener.getPictureUrl()))) {
                   listenerToRemove = listener;
                   break;
                }
            }
        }

        if (listenerToRemove != null) {
            sample.remove(listenerToRemove);
        }
    }

    public List<Listener> getSample() {
        return sample;
    }
}
