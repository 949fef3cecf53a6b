/*
 * DAO for saved stops. getAllStops returns them in ascending displayOrder, and stops with equal
 * values come back in no fixed order.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

@Dao
abstract class MyStopDao : BaseDao<MyStop> {
    @Query("SELECT * FROM my_stops ORDER BY displayOrder")
    abstract fun getAllStops(): List<MyStop>
}
