/*
 * Reads a raw resource into a string using the platform default charset, sizing the buffer from
 * the stream's available byte count.
 */
package com.tapadoo.mydublinbus.lib.api

import android.content.Context
import java.nio.charset.Charset

fun Context.readRawResourceText(resource: Int): String =
    resources.openRawResource(resource).use { inputStream ->
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes)
        inputStream.close()
        String(bytes, Charset.defaultCharset())
    }
