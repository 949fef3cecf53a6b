/*
 * DAO for bus_times, which adds deleteAll to clear the times of every stop at once.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

@Dao
abstract class BusTimeDao : BaseDao<BusTime> {
    @Query("DELETE FROM bus_times")
    abstract fun deleteAll()
}
