/*
 * A plain holder for one route direction's two ends, each given twice: as the name stands and in a
 * localized form. It has getters and setters and no checks, so any field may be null until set.
 */
package com.tapadoo.mydublinbus.models;

/**
 * One direction of a route, with English and localized end names.
 */
public class Variant {
    /**
     * Each name pairs with its localized form below; the two fields of a pair are set
     * independently.
     */
    private String origin;
    private String originlocalized;
    private String destination;
    private String destinationlocalized;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOriginlocalized() {
        return originlocalized;
    }

    public void setOriginlocalized(String originlocalized) {
        this.originlocalized = originlocalized;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestinationlocalized() {
        return destinationlocalized;
    }

    public void setDestinationlocalized(String destinationlocalized) {
        this.destinationlocalized = destinationlocalized;
    }
}
