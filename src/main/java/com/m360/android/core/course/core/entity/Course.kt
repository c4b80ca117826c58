package com.m360.android.core.course.core.entity

/**
 * author is the id of the course's author.
 */
data class Course(
    val id: String,
    val author: String? = null,
    val canBePlayedOffline: Boolean = false,
)
