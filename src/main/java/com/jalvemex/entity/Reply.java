/*
 * Builds a reply from JSON with its text, author fields, the id of the shout it belongs to and an
 * optional location string. It can turn that location into an Android Location. setLocation stores
 * the raw string and splits the JSON array into latitude and longitude, and getLocation builds a
 * Location only when both are set. Two replies are equal when they are the same instance or share
 * a non-null id.
 */
package com.jalvemex.entity;

import android.location.Location;

import com.jalvemex.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply {

    private String id;
    private Double latitude;
    private Double longitude;
    private String locationString;
    private Calendar createdAt;
    private String text;
    private String userName;
    private String userPictureUrl;
    private String shoutId;

    public Reply() {

    }

    /**
     * Missing keys read as empty strings through optString, so text, names and shout id are never
     * null after parsing.
     */
    public Reply(JSONObject json) throws JSONException, ParseException {
        this.id = json.optString("_id");
        this.createdAt = Utils.parseDate(json.optString("created_at"));
        this.text = json.optString("text");
        this.userName = json.optString("user_name");
        // The null check keeps a JSON null picture as null instead of the string "null" that
        // optString would return.
        this.userPictureUrl = json.isNull("user_picture_url") ? null
                : json.optString("user_picture_url");
        this.shoutId = json.optString("message_id");

        String location = json.optString("loc");

        // An absent loc leaves both coordinates null, so getLocation returns null for this reply.
        if (!location.isEmpty()) {
            setLocation(location);
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if ((other instanceof Reply) == false) {
            result = false;
        } else if (other == this) {
            result = true;
        } else {
            Reply anotherReply = (Reply) other;
            // Replies with the same id are equal even if their text or other fields differ.
            result = (this.id != null && this.id.equals(anotherReply.getId()));
        }
        return result;
    }

    /**
     * "[40.0, -3.7]" sets latitude 40.0 and longitude -3.7. Extra elements are ignored, and fewer
     * than two, or text that is not an array, throws JSONException.
     */
    public void setLocation(String location) throws JSONException {
        this.locationString = location;

        JSONArray coordinates = new JSONArray(this.locationString);
        this.latitude = coordinates.getDouble(0);
        this.longitude = coordinates.getDouble(1);
    }

    public String getLocationString() {
        return locationString;
    }

    /**
     * Builds a new Location on each call, so changing the returned object does not alter this
     * reply.
     */
    public Location getLocation() {
        if (!hasLocation()) {
            return null;
        }

        // The provider name is only a label; no location provider is queried.
        Location location = new Location("replyLocation");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        return location;
    }

    private boolean hasLocation() {
        return latitude != null && longitude != null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Calendar createdAt) {
        this.createdAt = createdAt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }

    public String getShoutId() {
        return shoutId;
    }

    public void setShoutId(String shoutId) {
        this.shoutId = shoutId;
    }

}
