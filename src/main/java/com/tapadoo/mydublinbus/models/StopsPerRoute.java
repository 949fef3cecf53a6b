/*
 * Holds a route variant's origin and destination names with its list of stops. The list is kept by
 * reference, so changes a caller makes to it show through getStops.
 */
package com.tapadoo.mydublinbus.models;

import java.util.List;

/**
 * The stops of one route variant, in order from origin to destination.
 */
public class StopsPerRoute {
    private String origin;
    private String destination;
    /**
     * Null until setStops is called.
     */
    private List<Stop> stops;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }
}
