/*
 * Builds Volley GET requests for the RTPI stop, route, real-time and per-route endpoints. Each
 * parsed response becomes a Gson model. The methods only create requests, so the caller must add
 * each one to a `RequestQueue` and keep the listeners.
 */
package com.tapadoo.mydublinbus.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.tapadoo.mydublinbus.models.RealTimeBusResponse;
import com.tapadoo.mydublinbus.models.RoutesResult;
import com.tapadoo.mydublinbus.models.StopsPerRouteResult;
import com.tapadoo.mydublinbus.models.StopsResult;

public class BusApi {

    private static BusApi instance;

    /**
     * The system property `mydublinbus.rtpi.url` overrides the built-in base. It is read on every
     * request, so a change applies to the next request built.
     */
    private static String base() { return System.getProperty("mydublinbus.rtpi.url", "http://94.236.101.9/RTPIPublicService/service.svc/"); }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized BusApi getInstance() {
        if (instance == null) {
            instance = new BusApi();
        }
        return instance;
    }

    public GsonRequest<StopsResult> requestStops(Response.Listener<StopsResult> listener, Response.ErrorListener errorListener) {
        String url = base() + "busstopinformation?deviceid=3638&operator=bac";
        return new BusRequest<StopsResult>(Request.Method.GET, url, StopsResult.class, listener, errorListener);
    }

    public GsonRequest<RoutesResult> requestRoutes(Response.Listener<RoutesResult> listener, Response.ErrorListener errorListener) {
        String url = base() + "routelistinformation/withvariants?deviceid=3638";
        return new BusRequest<RoutesResult>(Request.Method.GET, url, RoutesResult.class, listener, errorListener);
    }

    public GsonRequest<RealTimeBusResponse> requestRealTimeInfo(int stopId, Response.Listener<RealTimeBusResponse> listener, Response.ErrorListener errorListener) {
        // `maxresults=5000` asks for up to 5000 arrivals for the stop in a single response.
        String url = base() + "realtimebusinformation?stopid=" + stopId + "&maxresults=5000&format=Json&deviceid=3638";
        return new BusRequest<RealTimeBusResponse>(Request.Method.GET, url, RealTimeBusResponse.class, listener, errorListener);
    }

    public GsonRequest<StopsPerRouteResult> requestStopsPerRoute(String route, Response.Listener<StopsPerRouteResult> listener, Response.ErrorListener errorListener) {
        String url = base() + "routeinformation?format=json&operator=bac&routeid=" + route;
        return new BusRequest<StopsPerRouteResult>(Request.Method.GET, url, StopsPerRouteResult.class, listener, errorListener);
    }


    private class BusRequest<T> extends GsonRequest<T> {
        public BusRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, clazz, listener, errorListener);

            // The first attempt times out after 20 s and one retry is allowed. With the default
            // backoff multiplier of 1, the retry's timeout grows to 20000 + 20000×1 = 40000 ms.
            setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
    }
}
