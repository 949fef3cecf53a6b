/*
 * Turns real-time arrivals into BusTime rows for display. It drops arrivals whose destination
 * equals the stop's own short name, and arrivals whose route is in the screen's filter list.
 * stopInfo may be null, which turns off the destination check, but screenInfo is always
 * dereferenced.
 */
package com.tapadoo.mydublinbus.data;

import com.tapadoo.mydublinbus.lib.api.room.dao.BusTime;
import com.tapadoo.mydublinbus.lib.api.model.RealTimeBusResult;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.models.Stop;

import java.util.ArrayList;
import java.util.List;

public class DataHelper
{
  public static List<BusTime> filterBusTimes(final List<RealTimeBusResult> realTimeResults, final ScreenInformation screenInfo, final Stop stopInfo)
  {
    List<BusTime> busTimes = new ArrayList<>();
    for (RealTimeBusResult result : realTimeResults)
    {
      // Filter the results
      if ((null == stopInfo || !stopInfo.getShortname().equals(result.getDestination())) &&
          !screenInfo.getFilters().contains(result.getRoute()))
      {
        busTimes.add(new BusTime("", result.getArrivaldatetime(), result.getRoute(), result.getDestination(), result.getDuetime()));
      }
    }

    return busTimes;
  }
}
