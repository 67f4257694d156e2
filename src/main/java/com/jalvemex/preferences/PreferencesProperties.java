/*
 * Names each key kept in shared preferences; toString returns the key string, which
 * PreferencesUtils uses as the stored key.
 */
package com.jalvemex.preferences;

public enum PreferencesProperties {
	
	REG_ID("registration_id"),
	APP_VERSION("appVersion"),
	IS_FEED_IN_FOREGROUND("is_feed_in_foreground"),
	SHOUT_IN_FOREGROUND_ID("shout_in_foreground_id"),
	IS_APP_STARTED("is_app_started"),
	ID("id"),
	K("k"),
	LOCATION_LAT("location_lat"),
	LOCATION_LNG("location_lng"),
	LOCATION_SENT_AT("location_sent_at"),
	GPS_MESSAGE_SHOWN_AT("gps_message_shown_at"),
	PROFILE_STATUS("profile_status"),
	USERNAME("username"),
	PICTURE_URL("picture_url"),
	LARGE_PICTURE_URL("large_picture_url"),
	FEED_TUTORIAL_ALREADY_VIEWED("feed_tutorial_already_viewed"),
	NOTIFICATION_PLAY_SOUND("notification_play_sound"),
	NOTIFICATION_VIBRATE("notification_vibrate"),
	DEFAULT_CHANNEL_ID("default_channel_id");
	
	/**
	 * Changing one of these strings makes previously saved values unreachable under the new key,
	 * while renaming a constant leaves stored data intact.
	 */
	private String data;
	
	private PreferencesProperties(String data){
		this.data = data;
	}
	
	@Override
	public String toString(){
		return data;
	}
}
