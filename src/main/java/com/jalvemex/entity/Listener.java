/*
 * Holds a listener's user name and picture URL read from JSON, keeping a JSON null picture as null
 * rather than the text "null".
 */
package com.jalvemex.entity;

import org.json.JSONObject;

public class Listener {

    private String userName;
    private String pictureUrl;

    public Listener() {
    }

    public Listener(JSONObject json) {
        this.userName = json.optString("user_name");
        this.pictureUrl = json.isNull("user_picture_url") ? null : json
                .optString("user_picture_url");
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }
    
    /**
     * A missing user_name parses to an empty string, so listeners without a name count as
     * anonymous.
     */
    public boolean isAnonymous() {
        return (userName == null) || userName.isEmpty();
    }

}
