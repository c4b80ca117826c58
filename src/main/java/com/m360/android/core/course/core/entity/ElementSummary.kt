/*
 * Holds an element's id, its course element type and an optional name.
 */
package com.m360.android.core.course.core.entity

import com.m360.android.core.courseelement.core.entity.CourseElementType

class ElementSummary(
    val id: String,
    val collection: CourseElementType,
    val name: String? = null
)
