package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both keys are required; a missing or null one fails parsing.
 */
@JsonClass(generateAdapter = true)
data class AttemptHeartbeatResponse(
    @Json(name = "globalTime")
    val globalTime: Long,
    @Json(name = "hash")
    val hash: String,
)
