/*
 * Request body carrying createNewTimelog, which is true unless the caller passes false.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StartHeartbeatArgs(
  @Json(name = "createNewTimelog")
  val createNewTimelog: Boolean = true,
)
