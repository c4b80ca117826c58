/*
 * The elements of a course as JSON lists them. The lowercase collection names map to
 * ApiElementCollection through each value's @Json name.
 */
package com.m360.android.core.course.data.api.entity

import com.squareup.moshi.Json

/**
 * An element of a course as listed by the course or an attempt. name is the module's own name for
 * the element, used only when customNameInModule is set.
 */
class ApiElementSummary(
    @Json(name = "_id") val id: String,
    val name: String? = null,
    val customNameInModule: Boolean = false,
    val collection: ApiElementCollection,
)

/**
 * The value names must match CourseElementType exactly, because toEntity converts between the two
 * by name.
 */
enum class ApiElementCollection {
    @Json(name = "medias") MEDIAS,
    @Json(name = "questions") QUESTIONS,
    @Json(name = "polls") POLLS,
    @Json(name = "sheets") SHEETS,
}
