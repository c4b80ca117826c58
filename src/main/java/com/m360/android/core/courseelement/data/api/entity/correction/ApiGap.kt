package com.m360.android.core.courseelement.data.api.entity.correction

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * text is the expected answer of one gap; alternativeSolutions are also accepted.
 */
@JsonClass(generateAdapter = true)
data class ApiGap(
    @Json(name = "text") val text: String? = null,
    @Json(name = "alternativeSolutions") val alternativeSolutions: List<String> = emptyList(),
)
