/*
 * The four element collections; ApiElementCollection converts into it by matching value names.
 */
package com.m360.android.core.courseelement.core.entity

enum class CourseElementType {
    MEDIAS,
    QUESTIONS,
    POLLS,
    SHEETS,
}
