/*
 * Converts echoes to and from JSON using the shared Utils date format. On read, an empty or
 * missing loc is left unset; on write, whatever getLocation returns is put under loc.
 */
package com.jalvemex.persistence;

import com.jalvemex.entity.Echo;
import com.jalvemex.utils.Utils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class EchoParser{
	
	public EchoParser() {
	}

	public Echo fromJSON(JSONObject json) throws ParseException, JSONException {
		Echo echo = new Echo();
		echo.setId(json.optString("_id"));
		echo.setCreatedAt(Utils.parseDate(json.optString("created_at")));
		echo.setRadius(json.optInt("radius"));
		echo.setUserName(json.optString("user_name"));
		echo.setUserPictureUrl(json.optString("user_picture_url"));
		
		String location = json.optString("loc");
		if (!location.isEmpty()){
			echo.setLocation(location);
		}
		return echo;
	}
	
	/**
	 * Unlike ChannelParser.toJSON, this method declares JSONException and ParseException instead
	 * of wrapping them, so callers must handle both.
	 */
	public JSONObject toJSON(Echo echo) throws JSONException, ParseException {
		JSONObject json = new JSONObject();
		json.put("_id", echo.getId());
		json.put("created_at", Utils.formatDate(echo.getCreatedAt()));
		json.put("radius", echo.getRadius());
		json.put("user_name", echo.getUserName());
		json.put("user_picture_url", echo.getUserPictureUrl());
		json.put("loc", echo.getLocation());
		return json;
	}
}
