/*
 * Room entity for a bus stop that Moshi also reads from API JSON. Lower-case JSON keys map to
 * camel-case fields through @field:Json, and stopId is the primary key.
 */
package com.tapadoo.mydublinbus.lib.api.room.dao

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.squareup.moshi.Json

/**
 * Inserts REPLACE on stopId, so re-inserting a stop built with defaults resets userDisplayName to
 * null and isMine to false.
 */
@Entity(tableName = "bus_stops")
data class BusStop(
        var longitude: String,
        var latitude: String,
        @field:Json(name = "lastupdated") var lastUpdated: String,
        @PrimaryKey @field:Json(name = "stopid") var stopId: String,
        @field:Json(name = "displaystopid") var displayStopId: String,
        @field:Json(name = "shortname") var shortName: String,
        @field:Json(name = "shortnamelocalized") var shortNameLocalized: String,
        @field:Json(name = "fullname") var fullName: String,
        @field:Json(name = "fullnamelocalized") var fullNameLocalized: String,
        var userDisplayName: String? = null,
        var isMine: Boolean = false
)
