/*
 * Reduces a Media to the three fields that image drawing reads.
 */
package com.m360.android.core.utils.image

import com.m360.android.core.courseelement.core.entity.Media

/**
 * What drawing a media's images needs of it.
 */
data class SimpleMedia(
    val id: String,
    val companyId: String,
    val extension: String?,
)

/**
 * Media's company field becomes companyId; the id and extension are passed through unchanged.
 */
fun Media.toSimpleMedia() = SimpleMedia(id, company, extension)
