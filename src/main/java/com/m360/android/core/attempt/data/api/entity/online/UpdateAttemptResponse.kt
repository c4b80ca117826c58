/*
 * Response body whose progress is 0 when the JSON leaves the field out.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateAttemptResponse(
    @Json(name = "progress")
    val progress: Int = 0
)
