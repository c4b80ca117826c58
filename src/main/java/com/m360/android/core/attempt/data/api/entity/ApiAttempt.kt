/*
 * An attempt as the server sends it. The _id key maps to id, optional fields default when absent,
 * and the two lists default to empty rather than null.
 */
package com.m360.android.core.attempt.data.api.entity

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.squareup.moshi.Json
import org.joda.time.DateTime

class ApiAttempt(
    @Json(name = "_id") val id: String,
    val course: String,
    val program: String? = null,
    val author: String,
    val modifiedAt: DateTime? = null,
    val elements: List<ApiElementSummary> = emptyList(),
    val progress: Int? = null,
    val globalTime: Long? = null,
    val lastPlayedElement: String? = null,
    val responses: List<ApiQuestionResponse> = emptyList(),
    val result: ApiModuleResult? = null,
)
