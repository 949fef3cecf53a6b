/*
 * Generic envelope for an API reply: error fields, the stop queried, a timestamp and a typed
 * results list that defaults to empty.
 */
package com.tapadoo.mydublinbus.lib.api.model

/**
 * numberofresults is a separate field and is never checked against results.size.
 */
data class Response<T>(val errorcode: String = "",
                       val errormessage: String = "",
                       val numberofresults: Int = 0,
                       val stopid: String = "",
                       val timestamp: String = "",
                       val results: List<T> = emptyList()) {

    companion object {
        private const val NO_ERROR_CODE = "0"
    }
}
