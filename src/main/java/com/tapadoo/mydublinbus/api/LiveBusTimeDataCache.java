/*
 * Keeps the last real-time response for each stop in memory, alongside a single Volley queue.
 * `getInstance` must run first, because it lazily builds the queue from the application context.
 * `requestRealTimeData` returns a cached response to the listener right away when it is at most
 * three minutes old. It then always fetches fresh data, so the listener can fire twice: once with
 * `fromCache` true and once with it false. Successful responses update the shared map and its
 * timestamp.
 */
package com.tapadoo.mydublinbus.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.tapadoo.mydublinbus.models.RealTimeBusResponse;

import java.util.Date;
import java.util.HashMap;

public class LiveBusTimeDataCache {

    private static LiveBusTimeDataCache instance = new LiveBusTimeDataCache();

    private final BusApi busApi;

    /**
     * Keyed by stop id; entries are added only on a successful response and are never removed.
     */
    private HashMap<Integer, CacheObject> cache;

    private RequestQueue requestQueue;

    private LiveBusTimeDataCache() {
        busApi = BusApi.getInstance();
        cache = new HashMap<Integer, CacheObject>();
    }

    public static LiveBusTimeDataCache getInstance(Context context) {
        if (instance.requestQueue == null) {
            // Uses the application context so the queue does not hold onto the caller's activity.
            instance.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return instance;
    }

    public void cancelAll(Object tag) {
        // Needs the queue created by an earlier `getInstance` call.
        requestQueue.cancelAll(tag);
    }

    /**
     * Request the real time data for a given stop ID
     *
     * @param stopId The stop ID to request data for
     */
    public void requestRealTimeData(final int stopId, final RealTimeDataListener listener, Response.ErrorListener errorListener, final Object tag) {
        final CacheObject cachedObject = cache.get(stopId);


        // Only return the old data if it's not stale (>3 mins)
        if (cachedObject != null && cachedObject.isFresh()) {
            listener.onRealTimeData(cachedObject.response, true);
        }

        GsonRequest<RealTimeBusResponse> request = busApi.requestRealTimeInfo(stopId, new Response.Listener<RealTimeBusResponse>() {
            @Override
            public void onResponse(RealTimeBusResponse response) {
                CacheObject object;

                // Reuses the entry captured when the request was made; a stop with no entry yet
                // gets a new one stored under its id.
                if (cachedObject == null) {
                    object = new CacheObject();
                    cache.put(stopId, object);
                } else {
                    object = cachedObject;
                }

                object.response = response;
                object.timestamp = new Date();

                listener.onRealTimeData(response, false);

            }
        }, errorListener);

        request.setTag(tag);
        // Turns off Volley's own HTTP cache, so staleness is decided only by this map's
        // three-minute rule.
        request.setShouldCache(false);

        // Cancels pending requests that have the same tag and whose URL contains `stopid=` plus
        // this id, so repeated refreshes from one caller do not pile up. Tags are compared by
        // identity, not equality.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                String check = "stopid=" + stopId;

                boolean isForTag = request.getTag() == tag;
                boolean isForStopId = request.getUrl().contains(check);


                return isForTag && isForStopId;
            }
        });
        requestQueue.add(request);
    }

    public interface RealTimeDataListener {
        public void onRealTimeData(RealTimeBusResponse response, boolean fromCache);
    }

    private static class CacheObject {
        Date timestamp;
        RealTimeBusResponse response;

        public CacheObject() {
            timestamp = new Date();
        }

        /**
         * The limit is 180,000 ms. At 120,000 ms elapsed the entry is fresh, at exactly 180,000 it
         * is still fresh, and at 180,001 it is stale.
         */
        public boolean isFresh() {
            long now = new Date().getTime();
            long timeElapsed = now - timestamp.getTime();
            long cacheTimeMax = 1000l * 60l * 3l; // 3 mins max
            return timeElapsed <= cacheTimeMax;
        }
    }
}
