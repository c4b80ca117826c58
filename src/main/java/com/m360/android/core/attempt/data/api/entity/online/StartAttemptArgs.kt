package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * programSession is the program id, null for a course played outside a program.
 */
@JsonClass(generateAdapter = true)
data class StartAttemptArgs(
    @Json(name = "course")
    val course: String,
    @Json(name = "programSession")
    val programSession: String?,
)
