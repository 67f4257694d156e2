/*
 * Converts channels to and from the JSON stored in the content column of the channels table. Dates
 * pass through the shared Utils format in both directions, and an empty or missing location is
 * left unset on read.
 */
package com.jalvemex.persistence;

import com.jalvemex.entity.Channel;
import com.jalvemex.utils.Utils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelParser {

	public ChannelParser() { }

	public Channel fromJSON(JSONObject json) throws JSONException, ParseException {
		Channel channel = new Channel();
		channel.setId(json.optString("_id"));
		channel.setCreatedAt(Utils.parseDate(json.optString("created_at")));
		channel.setName(json.optString("name"));
		channel.setUsedAt(Utils.parseDate(json.optString("used_at")));
		channel.setShoutCount(json.optInt("shout_count"));
		
		String location = json.optString("loc");
		// optString gives an empty string for a missing loc key, and that case is skipped so the
		// channel keeps its own location value.
		if (!location.isEmpty()){
			channel.setLocation(location);
		}
		
		return channel;
	}
	
	/**
	 * Any exception from date formatting or put is rethrown unchecked, so callers such as
	 * ChannelsDataSource.save need no handler.
	 */
	public JSONObject toJSON(Channel channel) throws RuntimeException {
		try {
			JSONObject json = new JSONObject();
			json.put("_id", channel.getId());
			json.put("created_at", Utils.formatDate(channel.getCreatedAt()));
			json.put("name", channel.getName());
			json.put("used_at", Utils.formatDate(channel.getUsedAt()));
			json.put("shout_count", channel.getShoutCount());
			json.put("loc", channel.getLocationString());
			return json;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
