/*
 * DAO for bus_stops with only the inherited REPLACE inserts and no queries.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao

import android.arch.persistence.room.Dao

@Dao
abstract class BusStopDao : BaseDao<BusStop>
