/*
 * Converts a Shout, together with its received echos, to and from the JSON stored in the shouts
 * table. fromJSON fills each field from optional keys, builds each echo through EchoParser and
 * links it back to its shout. toJSON writes the same keys but keeps only the last entries of the
 * received echo list, capped by MAX_SAVED_ECHOS. A shout that goes through toJSON and back
 * therefore keeps at most that many echos.
 */
package com.jalvemex.persistence;

import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Shout;
import com.jalvemex.utils.Utils;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoutParser {
	
	/**
	 * With the value 1, only the last echo in the list is written out.
	 */
	private static final int MAX_SAVED_ECHOS = 1;
	private EchoParser echoParser = new EchoParser();
	
	public Shout fromJSON(JSONObject shoutJSONObject) throws JSONException, ParseException {
		Shout shout = new Shout();
		shout.setId(shoutJSONObject.optString("_id"));
		shout.setCreatedAt(Utils.parseDate(shoutJSONObject.optString("created_at")));
		// Uses null, not an empty string, as the fallback for a missing updated_at; if the parsed
		// value is null, the creation time is used instead.
		shout.setUpdatedAt(Utils.parseDate(shoutJSONObject.optString("updated_at", null)));
		if (shout.getUpdatedAt() == null) {
			shout.setUpdatedAt(shout.getCreatedAt());
		}
		// Numeric and boolean keys default to 0 and false when absent.
		shout.setRadius(shoutJSONObject.optInt("radius"));
		
		shout.setText(shoutJSONObject.optString("text"));
		shout.setUserName(shoutJSONObject.optString("user_name"));
		shout.setUserPictureUrl(shoutJSONObject.optString("user_picture_url"));
		
		shout.setListenersCount(shoutJSONObject.optInt("listeners_count"));
		shout.setRepliesCount(shoutJSONObject.optInt("replies_count"));
		shout.setTotalEchoCount(shoutJSONObject.optInt("echo_count"));
		shout.setNewsCount(shoutJSONObject.optInt("news_count"));
		shout.setFromCurrentUser(shoutJSONObject.optBoolean("from_current_user"));
		
		// A missing received_echos array yields null here, which parseReceivedEchosList treats as
		// no echos.
		parseReceivedEchosList(shout, shoutJSONObject.optJSONArray("received_echos"));
		
		String location = shoutJSONObject.optString("loc");
		if (!location.isEmpty()) {
			shout.setLocation(location);
		}
		
		shout.setChannelName(shoutJSONObject.optString("channel_name"));
		shout.setChannelId(shoutJSONObject.optString("channel_id"));
		
		return shout;
	}
	
	private void parseReceivedEchosList(Shout shout, JSONArray echosJSONArray) throws JSONException, ParseException {
		if (echosJSONArray != null) {
			int echosCount = echosJSONArray.length();
			
			for (int i = 0; i < echosCount; i++) {
				Echo echo = echoParser.fromJSON(echosJSONArray.getJSONObject(i));
				shout.addReceivedEcho(echo);
				// The back reference is set after adding, so each echo points at the shout it
				// belongs to.
				echo.setShout(shout);
			}
		}
	}
	
	public JSONObject toJSON(Shout shout) throws RuntimeException {
		try {
			JSONObject shoutJSONObject = new JSONObject();
			shoutJSONObject.put("_id", shout.getId());
			shoutJSONObject.put("created_at", Utils.formatDate(shout.getCreatedAt()));
			shoutJSONObject.put("updated_at", Utils.formatDate(shout.getUpdatedAt()));
			shoutJSONObject.put("radius", shout.getRadius());
			
			shoutJSONObject.put("text", shout.getText());
			shoutJSONObject.put("user_name", shout.getUserName());
			shoutJSONObject.put("user_picture_url", shout.getUserPictureUrl());
			
			shoutJSONObject.put("listeners_count", shout.getListenersCount());
			shoutJSONObject.put("replies_count", shout.getRepliesCount());
			shoutJSONObject.put("echo_count", shout.getTotalEchoCount());
			shoutJSONObject.put("news_count", shout.getNewsCount());
			shoutJSONObject.put("from_current_user", shout.isFromCurrentUser());
			
			shoutJSONObject.put("received_echos", lastReceivedEchosToJSON(shout.getReceivedEchos()));
			shoutJSONObject.put("loc", shout.getLocationString());
			
			shoutJSONObject.put("channel_name", shout.getChannelName());
			shoutJSONObject.put("channel_id", shout.getChannelId());
			
			return shoutJSONObject;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private JSONArray lastReceivedEchosToJSON(List<Echo> receivedEchos) throws JSONException, ParseException {
		JSONArray echosJSONArray = new JSONArray();
		// Index of the first echo to keep: with 5 echos and a cap of 1 it is 4, so only the last
		// one is saved; with 0 or 1 echos it is 0 and all of them are saved.
		int firstToSave = receivedEchos.size() > MAX_SAVED_ECHOS ? receivedEchos.size() - MAX_SAVED_ECHOS : 0;
		
		for (int i = firstToSave; i < receivedEchos.size(); i++) {
			echosJSONArray.put(echoParser.toJSON(receivedEchos.get(i)));
		}
		
		return echosJSONArray;
	}
	
}
