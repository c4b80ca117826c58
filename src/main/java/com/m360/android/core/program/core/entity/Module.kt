package com.m360.android.core.program.core.entity

import org.joda.time.DateTime

/**
 * One step of a program: course is the id of the course played, team the ids of its trainers.
 * Durations are in seconds, a maxDuration of 0 meaning no limit; minScoreForSuccess is in percent.
 */
data class Module(
    val course: String? = null,
    val team: List<String>? = null,
    val mode: ApiCourseMode? = null,
    val type: ApiModuleType? = null,
    val startDate: DateTime? = null,
    val minDuration: Long = 0L,
    val maxDuration: Long = 0L,
    val minScoreForSuccess: Int? = null,
)
