/*
 * Four constants named for shout, reply and channel ids and a type.
 */
package com.jalvemex.intent;

public enum IntentExtra {
    SHOUT_ID,
    REPLY_ID,
    CHANNEL_ID,
    TYPE
}
