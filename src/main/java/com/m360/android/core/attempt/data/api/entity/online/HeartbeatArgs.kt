package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * hash is the one the server returned with the previous heartbeat.
 */
@JsonClass(generateAdapter = true)
data class HeartbeatArgs(
    @Json(name = "hash")
    val hash: String,
)
