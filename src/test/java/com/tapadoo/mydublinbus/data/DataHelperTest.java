/*
 * Checks DataHelper.filterBusTimes on three parsed arrivals. It drops routes listed in the
 * screen's filters and arrivals whose destination is the stop's own short name, and it keeps the
 * latter when no stop is known.
 */
package com.tapadoo.mydublinbus.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.lib.api.model.RealTimeBusResult;
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTime;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.models.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest extends TestSupport {

    private static final Gson GSON = new Gson();

    /** Filtered routes go; arrivals ending at the stop itself go, unless the stop is unknown. */
    @Test
    public void dropsFilteredRoutesAndArrivalsEndingAtTheStop() {
        // Gson's fromJson(String) parses leniently, so the single-quoted JSON is accepted; the
        // anonymous TypeToken carries the List element type.
        List<RealTimeBusResult> results = GSON.fromJson("["
                + "{'route':'16','destination':'Dublin Airport','arrivaldatetime':'a','duetime':'1'},"
                + "{'route':'16','destination':'Rathfarnham','arrivaldatetime':'b','duetime':'2'},"
                + "{'route':'133','destination':'Wicklow','arrivaldatetime':'c','duetime':'3'}]",
                new TypeToken<List<RealTimeBusResult>>() { }.getType());
        // The filters are 133, so the Wicklow arrival goes in both calls.
        ScreenInformation screen = new ScreenInformation(1, 4725, "Airport", "133", 0);

        // With the stop's short name Dublin Airport, the first route 16 arrival ends where it is
        // and is dropped, which leaves only Rathfarnham.
        assertEquals("[Rathfarnham]", destinations(DataHelper.filterBusTimes(results, screen,
                GSON.fromJson("{'stopid':4725,'shortname':'Dublin Airport'}", Stop.class))));
        // A null stop leaves nothing to compare destinations with, so only the route filter
        // applies.
        assertEquals("[Dublin Airport, Rathfarnham]", destinations(DataHelper.filterBusTimes(results, screen, null)));
    }

    private static String destinations(List<BusTime> busTimes) {
        List<String> names = new ArrayList<>();
        for (BusTime busTime : busTimes) {
            names.add(busTime.getDestination());
        }
        return names.toString();
    }
}
