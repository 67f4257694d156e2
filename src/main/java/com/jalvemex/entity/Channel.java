package com.jalvemex.entity;

import com.jalvemex.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

    /**
     * Shown before every channel name, e.g. "#news".
     */
    public static final String SYMBOL = "#";

    private String id;
    private Calendar createdAt;
    private String name;
    /**
     * When the user last shouted in this channel. Only kept locally; null until then.
     */
    private Calendar usedAt;
    private int shoutCount;
    private Double latitude;
    private Double longitude;
    private String locationString;

    public Channel() {

    }

    /**
     * Reads the server's channel format. Missing keys become empty strings and a missing
     * shout_count 0. Without "loc", no location is set. usedAt is not sent by the server and
     * stays null.
     */
    public Channel(JSONObject json) throws JSONException, ParseException {
        this.id = json.optString("_id");
        this.createdAt = Utils.parseDate(json.optString("created_at"));
        this.name = json.optString("name");
        this.shoutCount = json.optInt("shout_count");

        String location = json.optString("loc");

        if (!location.isEmpty()) {
            setLocation(location);
        }
    }

    /**
     * Expects JSON array text "[latitude, longitude]", e.g. "[45.46,9.19]". Empty or malformed
     * input throws JSONException. The string is stored before parsing.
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Calendar getUsedAt() {
        return usedAt;
    }

    public void setUsedAt(Calendar usedAt) {
        this.usedAt = usedAt;
    }

    public int getShoutCount() {
        return shoutCount;
    }

    public void setShoutCount(int shoutCount) {
        this.shoutCount = shoutCount;
    }

}
