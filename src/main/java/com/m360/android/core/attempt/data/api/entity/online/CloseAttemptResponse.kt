/*
 * Reply body for closing an attempt: the JSON member result maps to moduleResult, which is null
 * when absent.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloseAttemptResponse(
  @Json(name = "result")
  val moduleResult: ApiModuleResult? = null,
)
