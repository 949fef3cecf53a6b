/*
 * Holds one bus stop, filled field by field or from a database row by fromCursor. Stops compare
 * and hash by numeric id only, so two stops with the same id are equal even when their names or
 * added flags differ. The display address is the short name, and toString joins it with the full
 * name.
 */
package com.tapadoo.mydublinbus.models;

import android.database.Cursor;

/**
 * A bus stop as the RTPI service and the stops table hold it; added is true when a screen shows it.
 */
public class Stop {
    private int stopid;
    private String displaystopid;
    private String shortname;
    private String fullname;
    /**
     * Coordinates stay as text, exactly as the cursor's string columns give them.
     */
    private String latitude;
    private String longitude;
    private boolean added;

    /**
     * Reads the current row of a cursor over MyDublinBusContract.Stops.columns.
     */
    public static Stop fromCursor(Cursor cursor) {
        Stop stop = new Stop();
        // The cursor must include every column read here. A missing one gives index -1 from
        // getColumnIndex.
        stop.stopid = cursor.getInt(cursor.getColumnIndex("stopId"));
        stop.displaystopid = cursor.getString(cursor.getColumnIndex("displayStopId"));
        stop.shortname = cursor.getString(cursor.getColumnIndex("shortname"));
        stop.fullname = cursor.getString(cursor.getColumnIndex("fullname"));
        stop.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        stop.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        // Any stored value other than 1 leaves added false.
        stop.added = cursor.getInt(cursor.getColumnIndex("added")) == 1;
        return stop;
    }

    public int getStopid() {
        return stopid;
    }

    public void setStopid(int stopid) {
        this.stopid = stopid;
    }

    public String getShortname() {
        return shortname;
    }

    public String getFullname() {
        return fullname;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isAdded() {
        return added;
    }

    public String getDisplayAddress() {
        return shortname;
    }

    @Override
    public String toString() {
        // For example, short name "Parnell Square" and full name "Parnell Sq West" give "Parnell
        // Square, Parnell Sq West".
        return getDisplayAddress() + ", " + fullname;
    }

    /**
     * Identity is the stop id alone, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return stopid == ((Stop) o).stopid;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, consistent with equals.
        return stopid;
    }
}
