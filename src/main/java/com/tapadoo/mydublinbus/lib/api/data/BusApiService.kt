/*
 * Retrofit definitions for the real-time and stop endpoints; each appends the given stop id as
 * "stopid" to the fixed query parameters and returns a wrapped Response.
 */
package com.tapadoo.mydublinbus.lib.api.data

import com.tapadoo.mydublinbus.lib.api.model.RealTimeBusResult
import com.tapadoo.mydublinbus.lib.api.model.Response
import com.tapadoo.mydublinbus.lib.api.room.dao.BusStop
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BusApiService {

    /**
     * The fixed maxresults=10 caps each reply at ten arrivals.
     */
    @GET("realtimebusinformation?maxresults=10&deviceid=3638")
    fun getRealTimeBusTimes(@Query("stopid") stopId: String): Call<Response<RealTimeBusResult>>

    @GET("busstopinformation?deviceid=3638&operator=bac")
    fun getBusStops(@Query("stopid") stopId: String): Call<Response<BusStop>>

}
