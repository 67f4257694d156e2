/*
 * Constants whose toString values serve as broadcast action strings. LOCATION_UPDATED, NO_INTERNET
 * and PLAY_SERVICES_CONNECTION_ERROR are used this way in the location code.
 */
package com.jalvemex.intent;

public enum Intents {
    ERROR_CREATING_DEVICE,
    SHOUT_ADDED,
    SHOUT_UPDATED,
    ECHO_ADDED,
    REPLY_ADDED,
    LOCATION_UPDATED,
    NO_GPS,
    NO_INTERNET,
    TUTORIAL_FINISHED,
    PLAY_SERVICES_CONNECTION_ERROR,
    FEED_REQUEST_FOCUS,
    CHANNEL_ADDED
}
