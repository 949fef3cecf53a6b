/*
 * Holds the parts of a weather reply that are kept: its list of condition codes and its cloud
 * cover.
 */
package com.tapadoo.mydublinbus.models.weather.models;

import java.util.List;

/**
 * The weather service's current conditions: its weather codes and cloud cover.
 */
public class WeatherObject {
    private List<Weather> weather;
    private Clouds clouds;

    public List<Weather> getWeather() {
        return weather;
    }

    public Clouds getClouds() {
        return clouds;
    }
}
