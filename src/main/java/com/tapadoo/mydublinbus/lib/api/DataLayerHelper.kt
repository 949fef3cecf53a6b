/*
 * Mirrors saved stops onto the wearable data layer from Google Play services. putMyBusStop writes
 * a stop under a path built from its id, and deleteMyStop removes items at the same path shape, so
 * both calls for one id reach the same item. Each launches on GlobalScope and returns the Job at
 * once. The result is only logged in the completion listener, so callers cannot see whether it
 * failed.
 */
package com.tapadoo.mydublinbus.lib.api

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object DataLayerHelper {

    /**
     * JvmStatic lets Java callers call this without going through INSTANCE.
     */
    @JvmStatic
    fun putMyBusStop(
        context: Context,
        myStop: MyStop
    ) = GlobalScope.launch {
        val wearableDataClient = Wearable.getDataClient(context)

        // For stop id "614" the path is "/my_stop/614/". deleteMyStop builds the same string,
        // trailing slash included.
        PutDataMapRequest.create("/my_stop/${myStop.stopId}/").let { putDataMapReq ->
            putDataMapReq.setUrgent()

            // Receivers find the stop under the key "my_stop", not at the top level of the map.
            putDataMapReq.dataMap
                .putDataMap("my_stop", myStop.toDataMap())

            //Send a put via the data api
            wearableDataClient
                .putDataItem(putDataMapReq.asPutDataRequest())
                .addOnCompleteListener(OnCompleteListener<DataItem> { task ->
                    if (task.isSuccessful) {
                        Timber.i("'MyStop(${myStop.stopId})' put sent successfully to data layer")
                    } else {
                        // A failure is logged at debug level only and is not retried.
                        Timber.d("ERROR: failed to send 'MyStop(${myStop.stopId})' put to data layer ${Log.getStackTraceString(
                            task.exception
                        )}")
                    }
                })
        }
    }

    @JvmStatic
    fun deleteMyStop(
        context: Context,
        stopId: String
    ) = GlobalScope.launch {
        val wearableDataClient = Wearable.getDataClient(context)

        // This request is built only to get its URI. Nothing is put.
        PutDataMapRequest.create("/my_stop/$stopId/").let { putDataMapReq ->
            putDataMapReq.setUrgent()

            //Send a delete via the data api
            wearableDataClient
                .deleteDataItems(putDataMapReq.uri)
                .addOnCompleteListener(OnCompleteListener<Int> { task ->
                    if (task.isSuccessful) {
                        // Success means the delete call finished; the Int result is the number of
                        // items removed, which can be zero.
                        Timber.i("'MyStop($stopId)' delete sent successfully to data layer")
                    } else {
                        Timber.d(
                            "ERROR: failed to send 'MyStop($stopId)' delete to data layer ${Log.getStackTraceString(
                                task.exception
                            )}"
                        )
                    }
                })
        }
    }
}
