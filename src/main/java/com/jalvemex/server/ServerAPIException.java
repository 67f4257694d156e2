/*
 * Checked exception for request, status, parsing or missing-device failures in ServerAPI.
 */
package com.jalvemex.server;

public class ServerAPIException extends Exception {

    public ServerAPIException(Exception e) {
        super(e);
    }

    public ServerAPIException(String s) {
        super(s);
    }
}
