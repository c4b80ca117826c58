/*
 * Holds the fields course, self, attempt and updateChallengers from an answer-post response, read
 * and written by Moshi through PostResponseBodyJsonAdapter.
 */
package com.m360.android.core.attempt.data.api.entity.online.answer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostResponseBody(
    @Json(name = "course") val course: String,
    @Json(name = "self") val self: Any,
    @Json(name = "attempt") val attempt: String,
    @Json(name = "updateChallengers") val updateChallengers: Boolean
)
