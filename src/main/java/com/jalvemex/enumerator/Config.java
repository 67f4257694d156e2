/*
 * Configuration values, each returning its stored text from toString.
 */
package com.jalvemex.enumerator;

public enum Config {

    GCM_SENDER_ID("YOUR_GCM_SENDER_ID");

    private String data;

    private Config(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data;
    }
}
