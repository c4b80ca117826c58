/*
 * Pairs a course id with an optional Joda modification time.
 */
package com.m360.android.core.course.ui.image

import org.joda.time.DateTime

data class CourseImageData(
    val courseId: String,
    val modifiedAt: DateTime? = null
)
