/*
 * Declares the provider authority and, for each data set, its content URI and column names, which
 * the provider and the services use to address tables and build rows.
 */
package com.tapadoo.mydublinbus.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MyDublinBusContract {

    public static final String AUTHORITY = "com.tapadoo.mydublinbus.provider";
    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY);

    public static abstract class StopsPerRoute {
        public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/stopsPerRoute");
        /**
         * StopsPerRouteService writes by index into this array (1 to 5), so reordering it changes
         * which column each value lands in.
         */
        public static final String[] columns = {"_id", "routeNumber", "stopId", "origin", "destination", "timestamp"};
    }

    public static abstract class Stops {
        public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/stops");
        /**
         * The added column matches the alias that the provider's stop queries compute from the
         * screens join.
         */
        public static final String[] columns = {"stopId", "displayStopId", "shortname", "fullname", "latitude", "longitude", "added"};
    }

    public static abstract class Routes {
        public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/routes");
        public static final String[] columns = {"route", "origin", "originLocalised", "destination", "destinationLocalised"};
    }

    /**
     * Implements BaseColumns so _ID supplies the "_id" key that the provider's screen deletes and
     * updates match on.
     */
    public static abstract class Screens implements BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/screens");
        public static final String[] columns = new String[]{_ID, "screenOrder", "stopId", "screenName", "filters"};
    }
}
