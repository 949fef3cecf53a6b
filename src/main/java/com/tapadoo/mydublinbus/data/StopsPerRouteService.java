/*
 * Fetches the stops of one bus route on the IntentService worker thread and stores them through
 * the content provider. onHandleIntent reads the route extra, queues a Volley request created in
 * onCreate, and blocks on a latch until either listener has recorded a result. A non-empty result
 * is flattened into one row per stop per origin and destination pair, the route's old rows are
 * deleted and the new ones bulk-inserted; a failed or empty result sends a local error broadcast
 * instead.
 */
package com.tapadoo.mydublinbus.data;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tapadoo.mydublinbus.api.BusApi;
import com.tapadoo.mydublinbus.models.Stop;
import com.tapadoo.mydublinbus.models.StopsPerRoute;
import com.tapadoo.mydublinbus.models.StopsPerRouteResult;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class StopsPerRouteService extends IntentService {
    private RequestQueue requestQueue;

    public StopsPerRouteService() {
        super("StopsPerRouteService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue created in onCreate is stopped here so its threads end with the service.
        requestQueue.stop();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String route = intent.getStringExtra("com.tapadoo.mydublinbus.route");

        // Intents without a route are ignored, so no request and no error broadcast occur.
        if (TextUtils.isEmpty(route)) return;

        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array gives the anonymous listeners a slot they can write into, since
        // captured locals must be final.
        final StopsPerRouteResult[] stopsResult = new StopsPerRouteResult[1];
        final BusApi busApi = BusApi.getInstance();
        requestQueue.add(
                busApi.requestStopsPerRoute(route, new Response.Listener<StopsPerRouteResult>() {
                    @Override
                    public void onResponse(StopsPerRouteResult response) {
                        stopsResult[0] = response;
                        // Both listeners count down, so the wait below ends on success and on
                        // failure alike.
                        latch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopsResult[0] = null;
                        latch.countDown();
                    }
                })
        );

        // block this worker thread until the request has finished
        try {
            latch.await();
        } catch (Exception e) {
        }

        // A null response, missing results or an empty list all count as failure and lead to the
        // error broadcast.
        final boolean stopsResultReceived = stopsResult[0] != null && stopsResult[0].getResults() != null && stopsResult[0].getResults().size() > 0;

        if (stopsResultReceived) {
            // Upper-casing makes the delete key and the inserted routeNumber identical, e.g. "46a"
            // becomes "46A".
            final String routeNumber = stopsResult[0].getRoute().toUpperCase();
            final long timestamp = stopsResult[0].getTimestamp().getTime();
            final ArrayList<ContentValues> insertStops = new ArrayList<>();

            for (StopsPerRoute sp : stopsResult[0].getResults()) {
                final String origin = sp.getOrigin();
                final String destination = sp.getDestination();
                for (Stop stop : sp.getStops()) {
                    final ContentValues stopValues = new ContentValues();
                    stopValues.put(MyDublinBusContract.StopsPerRoute.columns[1], routeNumber);
                    stopValues.put(MyDublinBusContract.StopsPerRoute.columns[2], stop.getStopid());
                    stopValues.put(MyDublinBusContract.StopsPerRoute.columns[3], origin);
                    stopValues.put(MyDublinBusContract.StopsPerRoute.columns[4], destination);
                    stopValues.put(MyDublinBusContract.StopsPerRoute.columns[5], timestamp);
                    insertStops.add(stopValues);
                }
            }
            final ContentResolver resolver = getContentResolver();
            // Deleting the route's existing rows first means the insert replaces the stored stop
            // list rather than adding to it.
            resolver.delete(MyDublinBusContract.StopsPerRoute.contentUri, MyDublinBusContract.StopsPerRoute.columns[1] + " = ?", new String[]{routeNumber});
            resolver.bulkInsert(MyDublinBusContract.StopsPerRoute.contentUri, insertStops.toArray(new ContentValues[insertStops.size()]));

        } else {
            //broadcast error retrieving stop info
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.tapadoo.mydublinbus.ERRORSTOPSPERROUTE"));
        }
    }
}
