/*
 * Room row for one upcoming bus at a stop, built from a live API result.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao

import android.arch.persistence.room.Entity
import com.tapadoo.mydublinbus.lib.api.model.RealTimeBusResult

@Entity(tableName = "bus_times", primaryKeys = ["id", "stopId"])
data class BusTime(
    val id: String,
    val stopId: String,
    val name: String,
    val destination: String,
    val dueTime: String
) {
    /**
     * Declared in the body, so it is left out of equals and copy but still stored as a column.
     */
    var sortOrder: Int = 0

    /**
     * Two buses with equal arrivaldatetime at one stop share a key, and REPLACE keeps only the
     * later one.
     */
    constructor(stopId: String, liveResult: RealTimeBusResult) :
            this(
                liveResult.arrivaldatetime,
                stopId,
                liveResult.route,
                liveResult.destination,
                liveResult.duetime
            )
}
