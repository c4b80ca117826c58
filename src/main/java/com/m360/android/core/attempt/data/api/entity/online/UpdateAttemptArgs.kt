/*
 * Request body that carries one required string, sent as lastPlayedElement.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateAttemptArgs(@Json(name = "lastPlayedElement") val lastPlayedElement: String)
