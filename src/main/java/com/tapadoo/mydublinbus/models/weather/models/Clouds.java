/*
 * Holds the cloud-cover figure taken from the weather reply.
 */
package com.tapadoo.mydublinbus.models.weather.models;

/**
 * Cloud cover; all is the percentage of sky covered.
 */
public class Clouds {
    private int all;

    public int getAll() {
        return all;
    }
}
