/*
 * Rebuilds a cached stops-per-route result from database rows, grouping stop ids by origin and
 * destination. Each row supplies one stop, and rows that share an origin and destination go into
 * the same group. The route number and timestamp are taken from the first row.
 */
package com.tapadoo.mydublinbus.models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopsPerRouteResult extends ApiResult {
    private String route;
    private List<StopsPerRoute> results;

    /**
     * Returns null, not an empty result, when the cursor holds no rows. Rows are read with
     * moveToNext from the cursor's current position, so the cursor must start before the first
     * row.
     */
    public static StopsPerRouteResult fromCursor(Cursor cursor) {
        int count = cursor.getCount();
        Map<String, StopsPerRoute> tempStopList = new HashMap<>();
        if (count == 0) {
            return null;
        }

        StopsPerRouteResult result = new StopsPerRouteResult();

        while (cursor.moveToNext()) {
            if (result.route == null) {
                result.route = cursor.getString(cursor.getColumnIndex("routeNumber"));
                result.results = new ArrayList<>();
                result.timestamp = new Date(cursor.getLong(cursor.getColumnIndex("timestamp")));
            }
            String stop = cursor.getString(cursor.getColumnIndex("stopId"));
            String origin = cursor.getString(cursor.getColumnIndex("origin"));
            String destination = cursor.getString(cursor.getColumnIndex("destination"));

            // Groups are keyed by origin and destination joined together, so origin "A" with
            // destination "B" gives the key "AB". Within a group, stops keep their row order.
            StopsPerRoute spr = tempStopList.get(origin + destination);

            if (spr == null) {
                spr = new StopsPerRoute();
                spr.setStops(new ArrayList<Stop>());
                spr.setOrigin(origin);
                spr.setDestination(destination);
                tempStopList.put(origin + destination, spr);
            }
            Stop stopObj = new Stop();
            stopObj.setStopid(Integer.parseInt(stop));
            spr.getStops().add(stopObj);
        }

        // Replaces the list created on the first row. Group order follows HashMap iteration order,
        // not the order of the rows.
        result.results = new ArrayList<>(tempStopList.values());

        return result;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public List<StopsPerRoute> getResults() {
        return results;
    }
}
