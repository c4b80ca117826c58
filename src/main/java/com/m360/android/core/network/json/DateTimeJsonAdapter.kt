/*
 * Lets Moshi read and write joda DateTime values as JSON strings.
 */
package com.m360.android.core.network.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.joda.time.DateTime

/**
 * Dates travel as ISO 8601 strings.
 */
class DateTimeJsonAdapter {
    /**
     * DateTime.parse throws on a string it cannot read, and that makes the whole body fail to
     * decode.
     */
    @FromJson
    fun fromJson(value: String): DateTime = DateTime.parse(value)

    @ToJson
    fun toJson(value: DateTime): String = value.toString()
}
