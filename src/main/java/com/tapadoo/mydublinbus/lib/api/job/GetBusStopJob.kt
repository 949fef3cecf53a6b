/*
 * Background job that fetches details for the stop id in its extras and saves each returned stop
 * through the bus stop DAO.
 */
package com.tapadoo.mydublinbus.lib.api.job

import com.evernote.android.job.Job
import com.tapadoo.mydublinbus.lib.api.data.BusApiService
import com.tapadoo.mydublinbus.lib.api.room.MyDublinBusDatabase
import kotlinx.coroutines.runBlocking
import ru.gildor.coroutines.retrofit.await

class GetBusStopJob(
        private val api: BusApiService,
        private val database: MyDublinBusDatabase
) : Job() {

    override fun onRunJob(params: Params): Result {
        // A missing extra reads as the empty default, so the job fails before any network call.
        val stopId = params.extras.getString("stop_id", "")
        if (stopId.isEmpty()) {
            return Result.FAILURE
        }

        return runBlocking {
            // await suspends inside runBlocking, so the job thread waits for the reply; HTTP
            // errors and thrown exceptions both end as FAILURE.
            return@runBlocking when (val response = api.getBusStops(stopId).await()) {
                is ru.gildor.coroutines.retrofit.Result.Ok -> {
                    for (stop in response.value.results) {
                        database.busStopDao.insert(stop)
                    }
                    Result.SUCCESS
                }
                else -> Result.FAILURE
            }
        }
    }

    companion object {
        const val TAG = "get_bus_stops_job"
    }
}
