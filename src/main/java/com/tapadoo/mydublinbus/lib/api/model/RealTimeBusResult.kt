/*
 * Holds one real-time arrival entry from the bus API. Every field is a raw string that defaults to
 * empty, so the class can be built with any subset of values. No parsing into times or numbers
 * happens here.
 */
package com.tapadoo.mydublinbus.lib.api.model

/**
 * BusTime's secondary constructor reads only arrivaldatetime, route, destination and duetime from
 * this class. Because arrivaldatetime becomes part of a database primary key, an empty value there
 * would make entries for the same stop collide.
 */
data class RealTimeBusResult(val arrivaldatetime: String = "",
                             val duetime: String = "",
                             val departuredatetime: String = "",
                             val departureduetime: String = "",
                             val scheduledarrivaldatetime: String = "",
                             val scheduleddeparturedatetime: String = "",
                             val destination: String = "",
                             val destinationlocalized: String = "",
                             val origin: String = "",
                             val originlocalized: String = "",
                             val direction: String = "",
                             val operator: String = "",
                             val additionalinformation: String = "",
                             val lowfloorstatus: String = "",
                             val route: String = "",
                             val sourcetimestamp: String = "")
