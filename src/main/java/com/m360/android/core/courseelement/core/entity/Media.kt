/*
 * Describes a media course element, adding playback, format, thumbnail and translation fields to
 * the shared course element properties.
 */
package com.m360.android.core.courseelement.core.entity

import org.joda.time.DateTime

/**
 * Equality and hashing use every constructor property, including the mutable name, isDownloaded
 * and dependentMedia, so changing them alters the result of equals and hashCode.
 */
data class Media(
    override val id: String,
    override val courseElementType: CourseElementType,
    override val author: String?,
    override var name: String?,
    override val modifiedAt: DateTime?,
    override val linkedMedia: String?,
    override var isDownloaded: Boolean = false,
    override var dependentMedia: List<String> = emptyList(),
    override val syncedAt: DateTime,
    val translatedMediaId: String? = null,
    val bitrateMobile: String?,
    val company: String,
    val mediaType: ApiMedia360Type,
    val self: String?,
    val extension: String?,
    val thumbnail: String?,
    val url: String?,
    val videoStartTime: Int,
    val videoEndTime: Int,
    val convertedToPdf: Boolean = false,
    val formats : List<String>
) : CourseElement()
