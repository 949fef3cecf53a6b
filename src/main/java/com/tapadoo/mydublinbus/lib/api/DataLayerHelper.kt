package com.tapadoo.mydublinbus.lib.api

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop
import kotlinx.coroutines.experimental.launch
import timber.log.Timber

object DataLayerHelper {

    /**
     * Returns the launched job; its completion does not mean the put finished, which is only
     * reported by the listener below.
     */
    @JvmStatic
    fun putMyBusStop(
        context: Context,
        myStop: MyStop
    ) = launch {
        val wearableDataClient = Wearable.a(context)

        // The path is keyed by stop id; deleteMyStop builds the identical string, trailing slash
        // included, so both address the same data item.
        PutDataMapRequest.a("/my_stop/${myStop.stopId}/").let { putDataMapReq ->
            putDataMapReq.c()

            putDataMapReq.b()
                .a("my_stop", myStop.toDataMap())

            //Send a put via the data api
            wearableDataClient
                .a(putDataMapReq.d())
                .a(OnCompleteListener<DataItem> { task ->
                    if (task.a()) {
                        Timber.a("'MyStop(${myStop.stopId})' put sent successfully to data layer")
                    } else {
                        // Failures are only logged; nothing retries the put.
                        Timber.b("ERROR: failed to send 'MyStop(${myStop.stopId})' put to data layer ${Log.getStackTraceString(
                            task.b()
                        )}")
                    }
                })
        }
    }

    @JvmStatic
    fun deleteMyStop(
        context: Context,
        stopId: String
    ) = launch {
        val wearableDataClient = Wearable.a(context)

        // Must match the put path in putMyBusStop exactly, or the delete misses the stored item.
        PutDataMapRequest.a("/my_stop/$stopId/").let { putDataMapReq ->
            putDataMapReq.c()

            //Send a delete via the data api
            wearableDataClient
                .a(putDataMapReq.a())
                .a(OnCompleteListener<Int> { task ->
                    if (task.a()) {
                        Timber.a("'MyStop($stopId)' delete sent successfully to data layer")
                    } else {
                        Timber.b(
                            "ERROR: failed to send 'MyStop($stopId)' delete to data layer ${Log.getStackTraceString(
                                task.b()
                            )}"
                        )
                    }
                })
        }
    }
}
