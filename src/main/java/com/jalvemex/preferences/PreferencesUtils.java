/*
 * Static helpers that read and write the app's default shared preferences under the string form of
 * a PreferencesProperties key. Each store opens a fresh editor, puts one value and commits it;
 * calendars are kept as strings formatted and parsed by Utils.
 */
package com.jalvemex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.jalvemex.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

public class PreferencesUtils {

	public static void storeString(Context context, PreferencesProperties key, 
			String value) {
		Editor editor = getEditor(context);
		editor.putString(key.toString(), value);
		// commit applies the change synchronously, so a getter called right afterwards sees the
		// new value.
		editor.commit();
	}
	
	public static void storeCalendar(Context context, PreferencesProperties key, 
			Calendar value) throws ParseException {
		PreferencesUtils.storeString(context, key, Utils.formatDate(value));
	}

	public static void storeInt(Context context, PreferencesProperties key, 
			Integer value) {
		Editor editor = getEditor(context);
		editor.putInt(key.toString(), value);
		editor.commit();
	}
	
	public static void storeBoolean(Context context, PreferencesProperties key,
			Boolean value) {
		Editor editor = getEditor(context);
		editor.putBoolean(key.toString(), value);
		editor.commit();
	}

	private static Editor getEditor(Context context) {
		return getPreferences(context).edit();
	}

	public static String getStringOrNull(Context context, PreferencesProperties key) {
		return getPreferences(context).getString(key.toString(), null);
	}
	
	public static String getString(Context context, PreferencesProperties key) {
		// Empty string for an unset key, unlike getStringOrNull, which returns null.
		return getPreferences(context).getString(key.toString(), "");
	}

	public static Calendar getCalendar(Context context, PreferencesProperties key) 
			throws ParseException {
		// An unset key passes an empty string to Utils.parseDate.
		return Utils.parseDate(PreferencesUtils.getString(context, key));
	}
	
	public static Integer getInt(Context context, PreferencesProperties key) {
		// 0 for an unset key.
		return getPreferences(context).getInt(key.toString(), 0);
	}
	
	public static Boolean getBoolean(Context context, PreferencesProperties key) {
		// Defaults to false; use the three-argument form for a different default.
		return getBoolean(context, key, false);
	}
	
	public static Boolean getBoolean(Context context, PreferencesProperties key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key.toString(), defaultValue);
	}

	public static void delete(Context context, PreferencesProperties key) {
		Editor editor = getEditor(context);
		// Removing the key makes the getters fall back to their defaults again.
		editor.remove(key.toString());
		editor.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
}
