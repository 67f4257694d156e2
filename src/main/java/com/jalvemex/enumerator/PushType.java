/*
 * Push kinds whose toString gives each kind's key string: "message", "echo" or "reply".
 */
package com.jalvemex.enumerator;

public enum PushType {

    MESSAGE("message"),
    ECHO("echo"),
    REPLY("reply");

    private String data;

    private PushType(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data;
    }
}
