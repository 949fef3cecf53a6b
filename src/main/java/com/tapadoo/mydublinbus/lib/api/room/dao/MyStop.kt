/*
 * Room entity for a stop the user saved, keyed by stopId and ordered by displayOrder.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.google.android.gms.wearable.DataMap

@Entity(tableName = "my_stops")
data class MyStop(
        @PrimaryKey val stopId: String,
        val displayName: String,
        val filters: String,
        var displayOrder: Long
) {
    /**
     * Copies all four fields into a Wearable DataMap under their property names. A reader must use
     * these keys and getLong for displayOrder.
     */
    fun toDataMap(): DataMap {
        val dataMap = DataMap()
        dataMap.putString("stopId", stopId)
        dataMap.putString("displayName", displayName)
        dataMap.putString("filters", filters)
        dataMap.putLong("displayOrder", displayOrder)
        return dataMap
    }
}
