package com.jalvemex.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalvemex.R;
import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Shout;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Collection of utility functions. 
 */
@SuppressLint("SimpleDateFormat")
public class Utils {
	private static long ONE_HOUR_IN_MINUTES = 60;
	/**
	 * 24 * 60 = 1440 minutes.
	 */
	private static long ONE_DAY_IN_MINUTES = 24 * ONE_HOUR_IN_MINUTES;
	
	/**
	 * Parses and formats dates such as 2014-03-01T12:00:00+0100, with a numeric zone offset.
	 */
	private static String FORMAT_DATETIME = "yyyy-MM-dd'T'HH:mm:ssZ";

	/**
	 * Returns the distance between two locations in readable format.
     *
	 * @param refLocation The location to be compared.
	 * @param currentLocation This is the current location, for instance
	 *                        the coordinates where the user currently is.
	 * @return The distance in readable format.
	 */
	public static String getDistance(Location refLocation, Location currentLocation, Context context){
		// Returned unchanged when either location is null.
		String distanceText = "";
		
		if(currentLocation != null && refLocation != null){
			BigDecimal distance = new BigDecimal(currentLocation.distanceTo(refLocation));
			
			// Anything under 10 metres is shown as "here".
			if(distance.intValue() < 10){
				distanceText = context.getString(R.string.here);
			} else if(distance.compareTo(new BigDecimal(1000)) < 1){
				distanceText = String.format(context.getString(R.string.m_away), distance.intValue());
			} else {
				// 1000 has only factors 2 and 5, so this exact divide cannot throw; 2500 m shows
				// as 2 km, truncated.
				distanceText = String.format(context.getString(R.string.km_away), distance.divide(new BigDecimal(1000)).intValue());
			}
		}
		
		return distanceText;
	}
	
	/**
	 * Returns the time ago of the specified date in readable format.
     *
	 * @param date The specified date.
     * @param context The context used to access some system services.
     *
	 * @return The time ago of the specified date in readable format.
	 */
	public static String getTimeAgo(Calendar date, Context context) {
		String timeAgo = "";
		
		try{
			// A null date throws inside this call and is caught below, giving an empty string.
			long minutesElapsed = getMinutesElapsed(date);
			
			if(minutesElapsed >= (ONE_DAY_IN_MINUTES * 2)){
				// The cast binds to minutesElapsed alone, so the division is done on long values;
				// 3000 minutes gives 3000 / 1440 = 2 days.
				timeAgo = String.format(context.getString(R.string.days_ago), (int) minutesElapsed / ONE_DAY_IN_MINUTES);
			} else if(minutesElapsed >= ONE_DAY_IN_MINUTES){
				timeAgo = context.getString(R.string.day_ago);
			} else if(minutesElapsed >= (ONE_HOUR_IN_MINUTES * 2)){
				// 150 minutes gives 150 / 60 = 2 hours.
				timeAgo = String.format(context.getString(R.string.hours_ago), (int) minutesElapsed / ONE_HOUR_IN_MINUTES);
			} else if(minutesElapsed >= ONE_HOUR_IN_MINUTES){
				timeAgo = context.getString(R.string.hour_ago);
			} else if(minutesElapsed < 1){
				timeAgo = context.getString(R.string.now);
			} else {
				timeAgo = String.format(context.getString(R.string.min_ago), minutesElapsed);
			}
		} catch(Exception e){ /*
		    On any error a blank time ago is returned.
		*/ }
		
		return timeAgo;
	}
	
	/**
	 * Returns a description of the echos of a shout.
     *
	 * @param shout The specified shout.
     * @param context The context used to access some system services.
     *
	 * @return A description of the echos of a shout.
	 */
	public static String getEchosDescription(Shout shout, Context context){
		// Stays null when the total echo count is zero.
		String echos = null;
		Echo lastEcho = shout.getLastReceivedEcho();
		
		if(lastEcho != null){
			//If we have an echo.
			switch (shout.getTotalEchoCount()){
			case 0: break;
			case 1: echos = String.format(context.getString(R.string.echo_by_one), lastEcho.getUserName()); break;
			case 2: echos = String.format(context.getString(R.string.echo_by_two), lastEcho.getUserName()); break;
			// The last echoer is named and the count excludes them; 5 echoes shows one name plus
			// 4.
			default: echos = String.format(context.getString(R.string.echo_by_many), lastEcho.getUserName(), shout.getTotalEchoCount() - 1); break;				
			};
		} else {
			//Echos were sent if we only have the number of echos to show.
			switch (shout.getTotalEchoCount()){
			case 0: break;
			case 1: echos = String.format(context.getString(R.string.echo_far_one)); break;
			// Without a received echo only the total is shown, with no name.
			default: echos = String.format(context.getString(R.string.echo_far_many), shout.getTotalEchoCount()); break;				
			};
		}
			
		return echos;
	}
	
	/**
	 * Parses a date from the specified string representation.
     *
	 * @param date String representation of a date.
	 * @return A java.util.Calendar instance representing the date.
     * @throws ParseException
	 */
	public static Calendar parseDate(String date) throws ParseException {
		Calendar cal = null;
		
		// Null or empty input gives null rather than an exception.
		if(date != null && !date.isEmpty()){
			// A new formatter per call, because SimpleDateFormat instances must not be shared
			// across threads.
			SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATETIME);
			cal = Calendar.getInstance();
			cal.setTime((Date) dateFormat.parseObject(date));
		}
		
		return cal;
	}
	
	/**
	 * Formats the specified date to a java.lang.String representation
     * to send to the server.
     *
	 * @param date Date to be formatted.
	 * @return A string representation of the specified date.
     * @throws ParseException
	 */
	public static String formatDate(Calendar date) throws ParseException {
		String s;
		
		// Null input gives null output.
		if(date == null){
			s = null;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATETIME);
			s = dateFormat.format(date.getTime());
		}
		
		return s;
	}

    /**
     * Returns the minutes elapsed from the specified date until the current date.
     *
     * @param date Date from which to get the number of minutes since today's date.
     * @return Long with the number of minutes elapsed.
     * @throws ParseException
     */
	public static long getMinutesElapsed(Calendar date) throws ParseException {
		return getMinutesElapsed(date.getTimeInMillis());
	}
	
	/**
	 * Integer division truncates toward zero, so 119999 ms is 1 minute; a future ref gives a
	 * negative value.
	 */
	public static long getMinutesElapsed(long ref){
		long now = Calendar.getInstance().getTimeInMillis();
		long milis = now - ref;
		
		return milis/60000;
	}
	
	/**
	 * Gets a list of the google accounts of this phone.
     *
	 * @param context The Context used to access system services.
	 * @return A list of the accounts of this phone.
	 */
	public static Account[] getGoogleAccounts(Context context){
		// "com.google" is the account type string used for Google accounts.
		return AccountManager.get(context).getAccountsByType("com.google");
	}
	
	/**
	 * Formats an email so it can be used as a username during the whole
     * application.
     *
	 * @param email Email used as base to generate a username.
	 * @return A username based on the specified email.
	 */
	public static String getUsernameFromEmail(String email){
		String[] parts = email.split("@");
		
		return (parts.length > 0 && parts[0] != null ? parts[0] : email);
	}

	public static boolean isEmpty(String s){
		return s == null || s.isEmpty();
	}
	/**
	 * Returns the color of a username to be used on the chat messages.
     *
	 * @param username The specified username.
	 * @return The color of the username.
	 */
	public static int getUsernameColor(String username, Context context){
		int color;
		
		// Null or empty usernames get white.
		if(username != null && username.length() != 0){
			char initial = username.charAt(0);
			int colorIndex = initial % 4;
			int colorId = context.getResources().getIdentifier("username_color_" +  colorIndex, "color", context.getPackageName());
			
			colorId = context.getResources().getIdentifier("accent_color", "color", context.getPackageName());
			color = context.getResources().getColor(colorId);
		} else {
			color = Color.WHITE;
		}
		
		return color;
	}

	public static int adjustAlpha(int color, float factor) {
	    // Alpha 255 with factor 0.5 gives round(127.5) = 128; a factor between 0 and 1 keeps alpha
	    // in 0 to 255.
	    int alpha = Math.round(Color.alpha(color) * factor);
	    int red = Color.red(color);
	    int green = Color.green(color);
	    int blue = Color.blue(color);
	    return Color.argb(alpha, red, green, blue);
	}
	
	public static void shareText(String text, Activity activity){
		Intent textShareIntent = new Intent(Intent.ACTION_SEND);
		textShareIntent.putExtra(Intent.EXTRA_TEXT, text);
		textShareIntent.setType("text/plain");
		
		// Verify it resolves
		PackageManager packageManager = activity.getPackageManager();
	    // Starting an intent that no app can handle would throw, so nothing happens when none
	    // exists.
	    if (textShareIntent.resolveActivity(packageManager) != null) {
	    	activity.startActivity(Intent.createChooser(textShareIntent, "Share"));
	    }
	    	
	}
	
	public static void hideKeyboard(Activity activity) {
	    // Check if no view has focus:
	    View view = activity.getCurrentFocus();
	    // With no focused view there is no window token, so the keyboard is left as is.
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}
}
