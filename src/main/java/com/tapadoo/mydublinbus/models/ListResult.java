/*
 * Plain value holder for one list entry, pairing a stop id with a short name, a full name and an
 * inbound flag. The constructor sets all four, each has a getter and setter, and no value is
 * checked.
 */
package com.tapadoo.mydublinbus.models;

public class ListResult {
    private int stopId;

    private String shortname;

    private String fullname;

    private boolean inbound;

    /**
     * The parameter names differ in letter case from the fields, but each value is stored in its
     * matching field.
     */
    public ListResult(int stopid, String shortName, String fullName, boolean inbound) {
        this.stopId = stopid;
        this.shortname = shortName;
        this.fullname = fullName;
        this.inbound = inbound;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public boolean isInbound() {
        return inbound;
    }

    public void setInbound(boolean inbound) {
        this.inbound = inbound;
    }
}
