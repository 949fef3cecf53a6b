/*
 * Checks the live-times cache behind requestRealTimeData for stop 2007. The first request is
 * fetched. The second, with the service unreachable, hands back that answer from cache and then
 * reports an error. The third hands back the same answer from cache before a new one arrives. The
 * callback sorts each answer into cached or fetched by its fromCache flag, and errors collects
 * failures.
 */
package com.tapadoo.mydublinbus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.android.volley.VolleyError;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.models.RealTimeBusResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveBusTimeDataCacheTest extends TestSupport {

    private final List<RealTimeBusResponse> cached = new ArrayList<>();
    private final List<RealTimeBusResponse> fetched = new ArrayList<>();
    private final List<VolleyError> errors = new ArrayList<>();

    /** A fresh answer is handed over from the cache before the request goes out; a failed request keeps it. */
    @Test
    public void freshAnswerComesFirstFromCacheAndSurvivesAnError() throws Exception {
        request();
        TestSupport.waitUntil(() -> fetched.size() == 1);
        RealTimeBusResponse first = fetched.get(0);
        assertEquals("0", first.getErrorcode());

        String stub = System.getProperty("mydublinbus.rtpi.url");
        // Binds a free local port only to learn its number; the socket closes with this block, so
        // nothing listens there and the request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mydublinbus.rtpi.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            cached.clear();
            request();
            // There is no wait before this check, so the cached answer has to be delivered within
            // request() itself.
            assertSame(first, cached.get(0));
            TestSupport.waitUntil(() -> errors.size() == 1);
        } finally {
            System.setProperty("mydublinbus.rtpi.url", stub);
        }

        cached.clear();
        request();
        assertSame(first, cached.get(0));
        TestSupport.waitUntil(() -> fetched.size() == 2);
        // The new fetch yields a different object, and the failed request left the cached entry in
        // place.
        assertNotSame(first, fetched.get(1));
        assertEquals(1, cached.size());
    }

    private void request() {
        LiveBusTimeDataCache.getInstance(RuntimeEnvironment.getApplication()).requestRealTimeData(2007,
                (response, fromCache) -> (fromCache ? cached : fetched).add(response), errors::add, this);
    }
}
