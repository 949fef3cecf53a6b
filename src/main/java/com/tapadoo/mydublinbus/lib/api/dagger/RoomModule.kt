/*
 * Builds the Room database file "mydublinbus-db" from the Application context;
 * allowMainThreadQueries lets DAO calls run on any thread, including the main one.
 */
package com.tapadoo.mydublinbus.lib.api.dagger

import android.app.Application
import android.arch.persistence.room.Room
import com.tapadoo.mydublinbus.lib.api.room.MyDublinBusDatabase

object RoomModule {

    @JvmStatic
    fun provideDatabase(application: Application) = Room.databaseBuilder(
            application,
            MyDublinBusDatabase::class.java,
            "mydublinbus-db")
            .allowMainThreadQueries()
            .build()
}
