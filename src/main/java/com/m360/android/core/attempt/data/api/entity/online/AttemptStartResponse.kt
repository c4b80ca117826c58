/*
 * Reads only the new attempt's _id from the response; Moshi skips every other key.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttemptStartResponse(
    @Json(name = "_id")
    val id: String,
)
