/*
 * Holds an attempt reference read from JSON. Every field has a default, so any key may be absent,
 * and the programSession key fills programId.
 */
package com.m360.android.core.attempt.data.api.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttemptReferenceResponse(
    @Json(name = "freeAttempt")
    val freeAttempt: String? = null,
    @Json(name = "programSession")
    val programId: String? = null,
    @Json(name = "attempt")
    val attempt: String? = null,
    @Json(name = "index")
    val index: Int = 0,
)
