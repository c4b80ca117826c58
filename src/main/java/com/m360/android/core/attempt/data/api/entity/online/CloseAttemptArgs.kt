/*
 * Request body with two required booleans, serialised under the JSON keys programSession and
 * finished.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloseAttemptArgs(
    @Json(name = "programSession")
    val programSession: Boolean,
    @Json(name = "finished")
    val finished: Boolean,
)
