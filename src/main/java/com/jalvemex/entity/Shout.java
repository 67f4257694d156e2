package com.jalvemex.entity;

import com.jalvemex.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shout {

    private String id;
    private Calendar createdAt;
    private Calendar updatedAt;
    private Integer radius;
    private String text;
    private String userName;
    private String userPictureUrl;
    private Double latitude;
    private Double longitude;
    private String locationString;
    private Integer listenersCount;
    private int repliesCount;
    /**
     * The echo count reported by the server. It can be larger than receivedEchos, which only
     * holds the echoes that reached this device.
     */
    private int totalEchoCount;
    /**
     * Replies received since the user last opened the shout.
     */
    private int newsCount;
    private boolean fromCurrentUser;
    private List<Echo> receivedEchos = new ArrayList<Echo>();
    private String channelId;
    private String channelName;

    public Shout() {

    }

    /**
     * Reads the server's message format. Missing keys become empty strings and 0 counts; a JSON
     * null picture stays null. Without "updated_at" the creation date stands in, as in
     * ShoutParser. News count and the current-user flag are local and start at their defaults.
     */
    public Shout(JSONObject json) throws JSONException, ParseException {
        this.id = json.optString("_id");
        this.createdAt = Utils.parseDate(json.optString("created_at"));
        this.updatedAt = json.isNull("updated_at") ? null
                : Utils.parseDate(json.optString("updated_at"));
        if (this.updatedAt == null) {
            this.updatedAt = this.createdAt;
        }
        this.text = json.optString("text");
        this.userName = json.optString("user_name");
        this.userPictureUrl = json.isNull("user_picture_url") ? null
                : json.optString("user_picture_url");
        this.radius = json.optInt("radius");

        this.listenersCount = json.optInt("listeners_count");
        this.repliesCount = json.optInt("replies_count");
        this.totalEchoCount = json.optInt("echo_count");

        this.channelId = json.optString("channel_id");
        this.channelName = json.optString("channel_name");

        String location = json.optString("loc");

        if (!location.isEmpty()) {
            setLocation(location);
        }
    }

    /**
     * Equality is by id alone. A shout with a null id equals only itself.
     */
    @Override
    public boolean equals(Object other) {
        boolean result;
        if ((other instanceof Shout) == false) {
            result = false;
        } else if (other == this) {
            result = true;
        } else {
            Shout anotherShout = (Shout) other;
            result = (this.id != null && this.id.equals(anotherShout.getId()));
        }
        return result;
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

    /**
     * An echo already in the list (same id) is not added twice, so the shout built inside an Echo
     * can be handed the same echo again.
     */
    public void addReceivedEcho(Echo echo) {
        if (!contains(echo)) {
            receivedEchos.add(echo);
        }
    }

    public boolean contains(Echo echo) {
        return receivedEchos.contains(echo);
    }

    /**
     * Returns the most recently added echo, or null when none was received.
     */
    public Echo getLastReceivedEcho() {
        return receivedEchos.isEmpty() ? null : receivedEchos.get(receivedEchos.size() - 1);
    }

    public List<Echo> getReceivedEchos() {
        return receivedEchos;
    }

    public void addToRepliesCount() {
        repliesCount++;
    }

    public void addToNewsCount() {
        newsCount++;
    }

    public void clearNewsCount() {
        newsCount = 0;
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

    public Calendar getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Calendar updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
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

    public Integer getListenersCount() {
        return listenersCount;
    }

    public void setListenersCount(Integer listenersCount) {
        this.listenersCount = listenersCount;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    public void setRepliesCount(int repliesCount) {
        this.repliesCount = repliesCount;
    }

    public int getTotalEchoCount() {
        return totalEchoCount;
    }

    public void setTotalEchoCount(int totalEchoCount) {
        this.totalEchoCount = totalEchoCount;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    public boolean isFromCurrentUser() {
        return fromCurrentUser;
    }

    public void setFromCurrentUser(boolean fromCurrentUser) {
        this.fromCurrentUser = fromCurrentUser;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

}
