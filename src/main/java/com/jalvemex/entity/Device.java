/*
 * Immutable pair of an id and a value named k, both fixed at construction and exposed read-only.
 */
package com.jalvemex.entity;

public class Device {

    private final String id;
    private final String k;

    public Device(String id, String k) {
        this.id = id;
        this.k = k;
    }

    public String getId() {
        return id;
    }

    public String getK() {
        return k;
    }

}
