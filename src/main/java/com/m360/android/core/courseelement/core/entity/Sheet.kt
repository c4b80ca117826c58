/*
 * Models a sheet course element: the common CourseElement properties plus optional body text.
 * Equality, hashing and the text form are written by hand over the same ten constructor properties
 * in declaration order. A new constructor property must be added to all three.
 */
package com.m360.android.core.courseelement.core.entity

import org.joda.time.DateTime

data class Sheet(
        override val id: String,
        override val courseElementType: CourseElementType,
        override val author: String?,
        override var name: String?,
        override val modifiedAt: DateTime?,
        override val linkedMedia: String?,
        override var isDownloaded: Boolean = false,
        override var dependentMedia: List<String> = emptyList(),
        override val syncedAt: DateTime,
        val body: String?
) : CourseElement() {

    /**
     * Equal only when all ten properties match. Download state and the order of dependentMedia
     * count, and two null bodies are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A Question or other CourseElement with the same id never equals a Sheet.
        if (other !is Sheet) return false

        if (id != other.id) return false
        if (courseElementType != other.courseElementType) return false
        if (author != other.author) return false
        if (name != other.name) return false
        if (modifiedAt != other.modifiedAt) return false
        if (linkedMedia != other.linkedMedia) return false
        if (isDownloaded != other.isDownloaded) return false
        if (dependentMedia != other.dependentMedia) return false
        if (syncedAt != other.syncedAt) return false
        if (body != other.body) return false

        return true
    }

    /**
     * Combines property hashes with multiplier 31 in the same order as equals, with null as 0 and
     * booleans as 1 or 0. Changing name, isDownloaded or dependentMedia changes the result.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + courseElementType.hashCode()
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (modifiedAt?.hashCode() ?: 0)
        result = 31 * result + (linkedMedia?.hashCode() ?: 0)
        result = 31 * result + (if (isDownloaded) 1 else 0)
        result = 31 * result + dependentMedia.hashCode()
        result = 31 * result + syncedAt.hashCode()
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    /**
     * The whole body is interpolated, so the text grows with the body's length.
     */
    override fun toString(): String {
        return "Sheet(id=$id" +
                ", courseElementType=$courseElementType" +
                ", author=$author" +
                ", name=$name" +
                ", modifiedAt=$modifiedAt" +
                ", linkedMedia=$linkedMedia" +
                ", isDownloaded=$isDownloaded" +
                ", dependentMedia=$dependentMedia" +
                ", syncedAt=$syncedAt" +
                ", body=$body)"
    }
}
