/*
 * Describes one route, built either from JSON, where the "Variants" key fills the variant list, or
 * from a database cursor row. The origin and destination getters read only the first variant and
 * return an empty string when there is none. Two routes are equal when their route strings match,
 * whatever their operator or variants.
 */
package com.tapadoo.mydublinbus.models;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Route {
    @SerializedName("Variants")
    private List<Variant> variants = new ArrayList<>();

    private String route;
    private String operator;

    /**
     * Reads the route and one variant's columns from the cursor's current row, so the caller must
     * position the cursor first. A variant is built only when origin is non-empty; otherwise the
     * route keeps its default empty variant list.
     */
    public static Route fromCursor(Cursor cursor) {
        Route route = new Route();
        route.route = cursor.getString(cursor.getColumnIndex("route"));
        String origin = cursor.getString(cursor.getColumnIndex("origin"));
        String originLocalised = cursor.getString(cursor.getColumnIndex("originLocalised"));
        String destination = cursor.getString(cursor.getColumnIndex("destination"));
        String destinationLocalised = cursor.getString(cursor.getColumnIndex("destinationLocalised"));

        if(!TextUtils.isEmpty(origin)){
            Variant variant = new Variant();
            variant.setOrigin(origin);
            variant.setOriginlocalized(originLocalised);
            variant.setDestination(destination);
            variant.setDestinationlocalized(destinationLocalised);
            List<Variant> variants = new ArrayList<>();
            variants.add(variant);
            route.setVariants(variants);
        }

        return route;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public void setVariants(List<Variant> variants) {
        this.variants = variants;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOrigin() {
        // Checks for null as well as size because setVariants accepts any list, including null.
        if (variants != null && variants.size() > 0) {
            return variants.get(0).getOrigin();
        }
        return "";
    }

    public String getOriginLocalized() {
        if (variants != null && variants.size() > 0) {
            return variants.get(0).getOriginlocalized();
        }
        return "";
    }

    public String getDestination() {
        if (variants != null && variants.size() > 0) {
            return variants.get(0).getDestination();
        }
        return "";
    }

    public String getDestinationLocalized() {
        if (variants != null && variants.size() > 0) {
            return variants.get(0).getDestinationlocalized();
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Route route1 = (Route) o;

        // Equality and hashCode both use only the route string, so a null route equals another
        // null route and hashes to 0.
        return route != null ? route.equals(route1.route) : route1.route == null;

    }

    @Override
    public int hashCode() {
        return route != null ? route.hashCode() : 0;
    }
}
