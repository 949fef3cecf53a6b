/*
 * Builds the Dagger component on first use, injects the database and API service into this
 * application at startup, then hands both to a job creator registered with JobManager and cancels
 * every job it knows. Injection has to come before the job creator is built, because it reads the
 * lateinit fields. Subclasses can call insertDemoData to seed two stops into an empty table,
 * mirroring each to the wearable data layer.
 */
package com.tapadoo.mydublinbus.lib.api

import android.app.Application
import com.evernote.android.job.JobManager
import com.tapadoo.mydublinbus.lib.api.dagger.BaseAppComponent
import com.tapadoo.mydublinbus.lib.api.dagger.DaggerBaseAppComponent
import com.tapadoo.mydublinbus.lib.api.data.BusApiService
import com.tapadoo.mydublinbus.lib.api.job.ApiJobCreator
import com.tapadoo.mydublinbus.lib.api.room.MyDublinBusDatabase
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

open class BaseApplication : Application() {

    /**
     * Lazy, so the component is first built when onCreate calls inject.
     */
    val baseAppComponent: BaseAppComponent by lazy {
        DaggerBaseAppComponent
            .builder()
            .application(this)
            .build()
    }

    @Inject
    lateinit var database: MyDublinBusDatabase

    @Inject
    lateinit var api: BusApiService

    override fun onCreate() {
        super.onCreate()

        // Reading database or api before this line throws, since both are lateinit.
        baseAppComponent.inject(this)

        Timber.plant(Timber.DebugTree())

        // Register the job creator for API jobs
        JobManager.create(this).addJobCreator(ApiJobCreator(api, database))
        // Runs right after the creator is registered, so no job from a previous run stays pending.
        cancelAllJobs()
    }

    fun cancelAllJobs() {
        // Relies on JobManager.create having run first, as onCreate does.
        JobManager.instance().cancelAll()
    }

    protected open fun insertDemoData() {
        //Insert demo my bus stop data
        GlobalScope.launch {
            // A null result from getAllStops skips seeding entirely.
            database.myStopDao.getAllStops()?.let {
                // Seeding only an empty table keeps repeated calls from adding the stops twice.
                if (it.isEmpty()) {
                    // The stop is inserted into the DAO by also, and the same object is then
                    // pushed to the data layer.
                    DataLayerHelper.putMyBusStop(
                        this@BaseApplication,
                        MyStop(
                            "614",
                            getString(R.string.route_name_morning),
                            "",
                            0
                        ).also(database.myStopDao::insert)
                    )

                    DataLayerHelper.putMyBusStop(
                        this@BaseApplication,
                        MyStop(
                            "1934",
                            getString(R.string.route_name_evening),
                            "",
                            1
                        ).also(database.myStopDao::insert)
                    )
                }
            }
        }
    }
}
