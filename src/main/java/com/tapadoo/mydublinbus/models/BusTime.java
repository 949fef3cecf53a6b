/*
 * Holds one bus arrival row (route name, destination and a due-time string), plus a font index
 * kept only for callers to set and read. The nested comparator orders these rows by route name
 * first and then by how soon each bus is due.
 */
package com.tapadoo.mydublinbus.models;

import java.util.Comparator;

public class BusTime {
    private String name;
    private String destination;
    private String dueTime;
    private int fontIndex;

    public BusTime(String name, String destination, String duetime) {
        this.name = name;
        this.dueTime = duetime;
        this.destination = destination;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDueTime() {
        return dueTime;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * Comparator for Bus Times. Compare by Route first, then compare due times.
     */
    public static class RouteOrderComparator implements Comparator<BusTime> {
        @Override
        public int compare(BusTime lhs, BusTime rhs) {
                // Rows on the same route are ordered by due time. Equal strings (case ignored)
                // tie, and "Due" sorts before any count of minutes. Otherwise the text with "mins"
                // removed is parsed as a whole number, so "5mins" comes before "12mins".
                if (lhs.name.equals(rhs.name)) {
                    if (lhs.dueTime.equalsIgnoreCase(rhs.dueTime)) {
                        return 0;
                    }
                    if (lhs.dueTime.equalsIgnoreCase("due"))
                        return -1;
                    if (rhs.dueTime.equalsIgnoreCase("due"))
                        return 1;
                    return Integer.valueOf(Integer.parseInt(lhs.dueTime.replace("mins", ""))).compareTo(Integer.parseInt(rhs.dueTime.replace("mins", "")));
                }
            // Different routes compare by plain String order of their names, not numerically, so
            // "46A" sorts before "7" because '4' precedes '7'.
            return lhs.name.compareTo(rhs.name);
        }
    }
}
