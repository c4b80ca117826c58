/*
 * A course together with the progress the server counted for it in each program; any of these
 * parts may be absent.
 */
package com.m360.android.core.course.core.entity

data class SummarizedCourse(
    val id: String,
    val courseProgress: CourseProgress? = null,
)

/**
 * inSession maps a program id to the progress in percent the server counted in that program.
 */
data class CourseProgress(
    val inSession: Map<String, Int>? = null,
)
