/*
 * Holds one weather condition's numeric code from the weather service.
 */
package com.tapadoo.mydublinbus.models.weather.models;

/**
 * One weather condition; id is the service's condition code (3xx drizzle, 5xx rain, 6xx snow).
 */
public class Weather {
    private int id;

    public int getId() {
        return id;
    }
}
