/*
 * Fetches real-time arrivals for one stop, swaps them into the database and, when asked, schedules
 * its own next run. scheduleJob writes the "stop_id" and "reschedule" extras that onRunJob later
 * reads.
 */
package com.tapadoo.mydublinbus.lib.api.job

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.tapadoo.mydublinbus.lib.api.data.BusApiService
import com.tapadoo.mydublinbus.lib.api.room.MyDublinBusDatabase
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTime
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.gildor.coroutines.retrofit.await

class GetBusTimesJob(
        private val api: BusApiService,
        private val database: MyDublinBusDatabase
) : Job() {

    override fun onRunJob(params: Params): Result {
        val stopId = params.extras.getString("stop_id", "")
        if (stopId.isEmpty()) {
            return Result.FAILURE
        }

        return runBlocking {
            return@runBlocking when (val response = api.getRealTimeBusTimes(stopId).await()) {
                is ru.gildor.coroutines.retrofit.Result.Ok -> {
                    // Replace the stored times with the fresh ones
                    database.busTimeDao.deleteAll()
                    // Each row takes its stop id from the response body, not the requested id;
                    // deleteAll clears times for every stop.
                    database.busTimeDao.insertAll(
                            ArrayList(response.value.results.map {
                                BusTime(response.value.stopid, it)
                            })
                    )

                    // runBlocking waits for this child before returning, so the next run is
                    // scheduled before SUCCESS is reported; a failed run schedules nothing.
                    launch {
                        val reschedule = params.extras.getBoolean("reschedule", false)
                        if (reschedule) {
                            scheduleJob(stopId, reschedule)
                        }
                    }

                    Result.SUCCESS
                }
                else -> Result.FAILURE
            }
        }
    }

    companion object {
        fun scheduleJob(stopId: String, reschedule: Boolean) {
            val options = PersistableBundleCompat().apply {
                putString("stop_id", stopId)
                putBoolean("reschedule", reschedule)
            }

            // Runs only when a network is connected, 60 to 90 seconds after scheduling;
            // setUpdateCurrent replaces a pending request with this tag, so a single run stays
            // queued.
            JobRequest.Builder(TAG)
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setExecutionWindow(60000L, 90000L)
                    .setUpdateCurrent(true)
                    .setExtras(options)
                    .build()
                    .schedule()
        }

        const val TAG = "get_bus_times_job"
    }
}
