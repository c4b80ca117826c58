/*
 * Pairs a path id with an optional modification time, defaulting to null.
 */
package com.m360.android.core.path.ui.image

import org.joda.time.DateTime

data class PathImageData(
    val pathId: String,
    val modifiedAt: DateTime? = null
)
