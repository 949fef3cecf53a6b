/*
 * Describes one saved screen: a stop id, a display name, an order value, a database id and a list
 * of filter strings. Instances come from a database cursor through fromCursor, from the public
 * constructor, or from a Parcel through CREATOR. writeToParcel writes the fields in the same order
 * that CREATOR reads them. Equality and hashing depend only on the stop id.
 */
package com.tapadoo.mydublinbus.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScreenInformation implements Parcelable, Serializable {

    public static final Creator<ScreenInformation> CREATOR = new Creator<ScreenInformation>() {
        // Reads the fields in exactly the order writeToParcel writes them (long, int, int, string,
        // string list). Changing one side without the other misaligns every later field.
        public ScreenInformation createFromParcel(Parcel source) {
            ScreenInformation screenInformation = new ScreenInformation();
            screenInformation.screenId = source.readLong();
            screenInformation.stopId = source.readInt();
            screenInformation.order = source.readInt();
            screenInformation.screenName = source.readString();
            // The list must exist before readStringList, which fills the list it is given rather
            // than returning a new one.
            screenInformation.filters = new ArrayList<>();
            source.readStringList(screenInformation.filters);

            return screenInformation;
        }

        public ScreenInformation[] newArray(int size) {
            return new ScreenInformation[size];
        }
    };

    private int stopId;
    private String screenName;
    private List<String> filters;
    private long screenId;
    private int order;

    /**
     * Used only by CREATOR, which then assigns every field directly.
     */
    private ScreenInformation() {
    }

    public ScreenInformation(long screenId, int stopId, String screenName, String filterstr, int order) {
        this.stopId = stopId;
        this.screenName = screenName;
        this.screenId = screenId;
        this.order = order;
        this.filters = new ArrayList<>();

        // The comma-separated filter string is split into separate entries, so "4,46A" gives "4"
        // and "46A". A null or empty string leaves the list empty rather than null.
        if (!TextUtils.isEmpty(filterstr)) {
            Collections.addAll(this.filters, TextUtils.split(filterstr, ","));
        }
    }

    /**
     * Create a ScreenInformation instance from supplied DB cursor
     */
    public static ScreenInformation fromCursor(Cursor cursor) {
        // Reads each column from the cursor's current row, so the cursor must already be on the
        // wanted row. The id comes from "_id" and the order from "screenOrder".
        String name = cursor.getString(cursor.getColumnIndex("screenName"));
        String filterstr = cursor.getString(cursor.getColumnIndex("filters"));
        int stopId = cursor.getInt(cursor.getColumnIndex("stopId"));
        long screenId = cursor.getLong(cursor.getColumnIndex("_id"));
        int order = cursor.getInt(cursor.getColumnIndex("screenOrder"));

        return new ScreenInformation(screenId, stopId, name, filterstr, order);
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public List<String> getFilters() {
        return filters;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(screenId);
        dest.writeInt(stopId);
        dest.writeInt(order);
        dest.writeString(screenName);
        dest.writeStringList(filters);
    }

    public long getScreenId() {
        return screenId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenInformation that = (ScreenInformation) o;

        // Two screens on the same stop compare equal even when their names, filters or ids differ,
        // which affects sets, maps and list lookups.
        return stopId == that.stopId;
    }

    @Override
    public int hashCode() {
        return stopId;
    }
}
