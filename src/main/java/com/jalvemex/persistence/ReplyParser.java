/*
 * Converts a Reply to and from the JSON object stored in the replies table, using the same keys in
 * both directions and formatting dates through Utils.
 */
package com.jalvemex.persistence;

import com.jalvemex.entity.Reply;
import com.jalvemex.utils.Utils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyParser {
	
	public Reply fromJSON(JSONObject replyJSONObject) throws JSONException, ParseException {
		Reply reply = new Reply();
		// optString yields an empty string, not null, for a missing key, so absent fields become
		// empty strings.
		reply.setId(replyJSONObject.optString("_id"));
		reply.setCreatedAt(Utils.parseDate(replyJSONObject.optString("created_at")));
		reply.setText(replyJSONObject.optString("text"));
		reply.setUserName(replyJSONObject.optString("user_name"));
		reply.setUserPictureUrl(replyJSONObject.optString("user_picture_url"));
		reply.setShoutId(replyJSONObject.optString("shout_id"));
		
		String location = replyJSONObject.optString("loc");
		// A missing or empty loc leaves the reply's location unset instead of passing an empty
		// string.
		if (!location.isEmpty()) {
			reply.setLocation(location);
		}
		
		return reply;
	}
	
	public JSONObject toJSON(Reply reply) throws RuntimeException {
		try {
			JSONObject replyJSONObject = new JSONObject();
			replyJSONObject.put("_id", reply.getId());
			replyJSONObject.put("created_at", Utils.formatDate(reply.getCreatedAt()));
			replyJSONObject.put("text", reply.getText());
			replyJSONObject.put("user_name", reply.getUserName());
			replyJSONObject.put("user_picture_url", reply.getUserPictureUrl());
			replyJSONObject.put("shout_id", reply.getShoutId());
			replyJSONObject.put("loc", reply.getLocationString());
			return replyJSONObject;
		} catch (Exception e) {
			// Any failure while building the object surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

}
