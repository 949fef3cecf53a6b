/*
 * Singleton factory for one Volley GET request for Dublin's current weather, parsed into a
 * `WeatherObject`; the caller must queue it.
 */
package com.tapadoo.mydublinbus.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tapadoo.mydublinbus.models.weather.models.WeatherObject;

public class WeatherApi {

    private static WeatherApi instance;

    public static synchronized WeatherApi getInstance() {
        if (instance == null) {
            instance = new WeatherApi();
        }
        return instance;
    }

    public GsonRequest<WeatherObject> requestWeather(Response.Listener<WeatherObject> listener, Response.ErrorListener errorListener) {
        // The system property `mydublinbus.weather.url` can replace the base; the city in the
        // query is fixed.
        String url = System.getProperty("mydublinbus.weather.url", "http://api.openweathermap.org/") + "data/2.5/weather?q=Dublin,ie&appid=YOUR_OPENWEATHERMAP_APP_ID";
        return new GsonRequest<WeatherObject>(Request.Method.GET, url, WeatherObject.class, listener, errorListener);
    }
}
