/*
 * Maps a job tag to a new job that shares one API client and one database; unknown tags yield null
 * so the job library can skip them.
 */
package com.tapadoo.mydublinbus.lib.api.job

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.tapadoo.mydublinbus.lib.api.data.BusApiService
import com.tapadoo.mydublinbus.lib.api.room.MyDublinBusDatabase

class ApiJobCreator(private val api: BusApiService,
                    private val database: MyDublinBusDatabase) : JobCreator {
    /**
     * Each call builds a fresh job instance, so jobs keep no state between runs.
     */
    override fun create(tag: String): Job? =
            when (tag) {
                GetBusTimesJob.TAG -> GetBusTimesJob(api, database)
                GetBusStopJob.TAG -> GetBusStopJob(api, database)
                else -> null
            }
}
