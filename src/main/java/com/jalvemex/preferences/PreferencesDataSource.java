/*
 * Gives typed access to the app's stored settings: device credentials, user profile, registration
 * id, app version, foreground state, last known location, timestamps, tutorial and notification
 * flags, and the default channel. Each accessor reads, writes or removes one or two keys through
 * PreferencesUtils, which converts the values to and from the default shared preferences. Missing
 * values map to null, empty strings, 0, false or true depending on the getter, and calendars are
 * stored as strings formatted by Utils.
 */
package com.jalvemex.preferences;

import static com.jalvemex.preferences.PreferencesProperties.*;

import android.content.Context;
import android.location.Location;

import com.jalvemex.entity.Device;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

public class PreferencesDataSource {

	private Context context;
	private boolean lastGpsMessageShownAt;

	public PreferencesDataSource(Context context) {
		this.context = context;
	}

	/**
	 * Returns a Device only when both ID and K are stored and non-empty; getString yields an empty
	 * string for an unset key, so a fresh install gets null.
	 */
	public Device getDevice() {
		String id = PreferencesUtils.getString(context, ID);
		String k = PreferencesUtils.getString(context, K);
		if (!id.isEmpty() && !k.isEmpty()) {
			return new Device(id, k);
		} else {
			return null;
		}
	}

	public void saveDevice(Device device) {
		PreferencesUtils.storeString(context, ID, device.getId());
		PreferencesUtils.storeString(context, K, device.getK());
	}
	
	public UserProfile getUserProfile() {
		String username = PreferencesUtils.getString(context, USERNAME);
		// Picture URLs come back as null when unset, while an unset username comes back as an
		// empty string.
		String pictureUrl = PreferencesUtils.getStringOrNull(context, PICTURE_URL);
		String largePictureUrl = PreferencesUtils.getStringOrNull(context, LARGE_PICTURE_URL);
		return UserProfile.newProfile(username, pictureUrl, largePictureUrl);
	}

	public void saveUserProfile(UserProfile userProfile) {
		PreferencesUtils.storeString(context, USERNAME, userProfile.getUsername());
		PreferencesUtils.storeString(context, PICTURE_URL, userProfile.getPictureUrl());
		PreferencesUtils.storeString(context, LARGE_PICTURE_URL, userProfile.getLargePictureUrl());
	}
	
	public String getRegistrationId() {
		return PreferencesUtils.getString(context, REG_ID);
	}

	public void saveRegistrationId(String registrationId) {
		PreferencesUtils.storeString(context, REG_ID, registrationId);
	}

	public int getAppVersion() {
		// Returns 0 when no version has been saved.
		return PreferencesUtils.getInt(context, APP_VERSION);
	}

	public void saveAppVersion(int appVersion) {
		PreferencesUtils.storeInt(context, APP_VERSION, appVersion);
	}

	public boolean isFeedInForeground() {
		return PreferencesUtils.getBoolean(context, IS_FEED_IN_FOREGROUND);
	}

	public void saveIsFeedInForeground(boolean isFeedInForeground) {
		PreferencesUtils.storeBoolean(context, IS_FEED_IN_FOREGROUND, isFeedInForeground);
	}
	
	public String getShoutIdInForeground() {
		return PreferencesUtils.getString(context, SHOUT_IN_FOREGROUND_ID);
	}
	
	public void saveShoutIdInForeground(String shoutId) {
		PreferencesUtils.storeString(context, SHOUT_IN_FOREGROUND_ID, shoutId);
	}

	public boolean isAppStarted() {
		return PreferencesUtils.getBoolean(context, IS_APP_STARTED);
	}

	public void saveIsAppStarted(boolean appStarted) {
		PreferencesUtils.storeBoolean(context, IS_APP_STARTED, appStarted);
	}

	/**
	 * Coordinates are stored as decimal strings, and null is returned unless both are present; for
	 * example, stored "40.4" and "-3.7" give a Location with those values and the provider name
	 * "Preferences".
	 */
	public Location getCurrentLocation() {
		Location location = null;
		String latitude = PreferencesUtils.getString(context, LOCATION_LAT);
		String longitude = PreferencesUtils.getString(context, LOCATION_LNG);
		if (!latitude.isEmpty() && !longitude.isEmpty()) {
			location = new Location("Preferences");
			location.setLatitude(Double.valueOf(latitude));
			location.setLongitude(Double.valueOf(longitude));
		}
		return location;
	}

	public void saveCurrentLocation(Location location) {
		// String.valueOf keeps the full double text, which Double.valueOf in getCurrentLocation
		// reads back to the same value.
		PreferencesUtils.storeString(context, LOCATION_LAT, 
				String.valueOf(location.getLatitude()));
		PreferencesUtils.storeString(context, LOCATION_LNG, 
				String.valueOf(location.getLongitude()));
	}

	public void deleteCurrentLocation() {
		PreferencesUtils.delete(context, LOCATION_LAT);
		PreferencesUtils.delete(context, LOCATION_LNG);
	}

	public Calendar getLastLocationSentAt() throws ParseException {
		// Parses the stored string through Utils.parseDate; when nothing has been saved, the
		// string passed is empty.
		return PreferencesUtils.getCalendar(context, LOCATION_SENT_AT);
	}

	public void saveLastLocationSentAt(Calendar currentTime) throws ParseException {
		// Same stored format as storeCalendar, since both go through Utils.formatDate.
		PreferencesUtils.storeString(context, LOCATION_SENT_AT, Utils.formatDate(currentTime));
	}
	
	public Calendar getLastGpsMessageShownAt() throws ParseException {
		return PreferencesUtils.getCalendar(context, GPS_MESSAGE_SHOWN_AT);
	}
	
	public void saveLastGpsMessageShownAt(Calendar currentTime) throws ParseException {
		PreferencesUtils.storeCalendar(context, GPS_MESSAGE_SHOWN_AT, currentTime);
	}

	public boolean feedTutorialAlreadyViewed() {
		return PreferencesUtils.getBoolean(context, FEED_TUTORIAL_ALREADY_VIEWED);
	}

	public void saveFeedTutorialAlreadyViewed(boolean feedTutorialAlreadyViewed) {
		PreferencesUtils.storeBoolean(context, FEED_TUTORIAL_ALREADY_VIEWED, feedTutorialAlreadyViewed);
	}
	
	public boolean notificationShouldPlaySound() {
		// Sound and vibration default to on when the user has never set them.
		return PreferencesUtils.getBoolean(context, NOTIFICATION_PLAY_SOUND, true);
	}
	
	public boolean notificationShouldVibrate() {
		return PreferencesUtils.getBoolean(context, NOTIFICATION_VIBRATE, true);
	}
	
	public String getDefaultChannelId() {
		// Null, not an empty string, when no default channel is stored.
		return PreferencesUtils.getStringOrNull(context, DEFAULT_CHANNEL_ID);
	}
	
	public void saveDefaultChannelId(String channelId) {
		PreferencesUtils.storeString(context, DEFAULT_CHANNEL_ID, channelId);
	}

}
