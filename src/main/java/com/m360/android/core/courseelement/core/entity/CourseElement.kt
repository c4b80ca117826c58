/*
 * Common shape of every kind of course element. name, isDownloaded and dependentMedia are vars and
 * can change after an element is built, while the other properties stay fixed.
 */
package com.m360.android.core.courseelement.core.entity

import org.joda.time.DateTime

/**
 * isDownloaded and dependentMedia are known only locally; the store keeps them across refreshes.
 * syncedAt is when the element was fetched, which decides its freshness.
 */
sealed class CourseElement {
    abstract val id: String
    abstract val courseElementType: CourseElementType
    abstract val author: String?
    abstract var name: String?
    abstract val modifiedAt: DateTime?
    abstract val linkedMedia: String?
    abstract var isDownloaded: Boolean
    abstract var dependentMedia: List<String>
    abstract val syncedAt: DateTime
}
