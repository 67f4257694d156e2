/*
 * Builds an echo record from a JSON object by parsing its creation date, radius and user fields,
 * plus a location string that holds a JSON array of two numbers. It also links the echo to a Shout
 * built from the nested "message" object. The constructor and setLocation both split the location
 * string into latitude at index 0 and longitude at index 1. Two echoes are equal only when they
 * are the same instance or share a non-null id.
 */
package com.jalvemex.entity;

import com.jalvemex.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Echo {

    private String id;
    private Double latitude;
    private Double longitude;
    private Integer radius;
    private String userName;
    private String userPictureUrl;
    private String location;
    private Calendar createdAt;
    private Shout shout;

    public Echo() {

    }

    /**
     * optString and optInt return an empty string or 0 for a missing key instead of throwing, so
     * absent fields come out blank or zero rather than null.
     */
    public Echo(JSONObject json) throws JSONException, ParseException {
        this.id = json.optString("_id");
        this.createdAt = Utils.parseDate(json.optString("created_at"));
        this.radius = json.optInt("radius");
        this.userName = json.optString("user_name");
        // isNull is checked first because org.json's optString turns a JSON null into the text
        // "null", which would otherwise be stored as a URL.
        this.userPictureUrl = json.isNull("user_picture_url") ? null
                : json.optString("user_picture_url");

        this.location = json.optString("loc");
        // When loc is absent, latitude and longitude stay null. A string such as "[19.4, -99.1]"
        // gives latitude 19.4 and longitude -99.1, and text that is not an array throws
        // JSONException.
        if (!this.location.isEmpty()) {
            JSONArray coordinates = new JSONArray(this.location);
            this.latitude = coordinates.getDouble(0);
            this.longitude = coordinates.getDouble(1);
        }

        JSONObject shoutJSONObject = json.optJSONObject("message");
        if (shoutJSONObject != null) {
            this.shout = new Shout(shoutJSONObject);
            // The shout gets a link back to this echo, so the two objects refer to each other
            // after parsing.
            this.shout.addReceivedEcho(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if ((other instanceof Echo) == false) {
            result = false;
        } else if (other == this) {
            result = true;
        } else {
            Echo anotherEcho = (Echo) other;
            // A null id never matches, so an echo without an id equals only itself.
            result = (this.id != null && this.id.equals(anotherEcho.getId()));
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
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

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Calendar createdAt) {
        this.createdAt = createdAt;
    }

    public Shout getShout() {
        return shout;
    }

    public void setShout(Shout shout) {
        this.shout = shout;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Unlike the constructor, this does not check for an empty string first. An empty string
     * throws JSONException instead of clearing the coordinates.
     */
    public void setLocation(String location) throws JSONException {
        this.location = location;

        JSONArray coordinates = new JSONArray(this.location);
        this.latitude = coordinates.getDouble(0);
        this.longitude = coordinates.getDouble(1);
    }

}
