/*
 * Declares the Room database that owns the bus_stops, bus_times and my_stops tables and exposes
 * one DAO per table. Room generates the implementations of the abstract class and its DAO getters.
 */
package com.tapadoo.mydublinbus.lib.api.room

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import com.tapadoo.mydublinbus.lib.api.room.dao.BusStop
import com.tapadoo.mydublinbus.lib.api.room.dao.BusStopDao
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTime
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTimeDao
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStopDao

/**
 * Schema version 6: changing any entity's columns requires raising this number and giving Room a
 * migration or fallback.
 */
@Database(
    entities = [
        BusStop::class,
        BusTime::class,
        MyStop::class
    ],
    version = 6)
abstract class MyDublinBusDatabase : RoomDatabase() {
    abstract val busStopDao: BusStopDao
    abstract val busTimeDao: BusTimeDao
    abstract val myStopDao: MyStopDao
}
