/*
 * Groups a media item, its thumbnail-URL handler and an optional modification date for cache keys.
 */
package com.m360.android.core.training.ui.image

import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.utils.image.MediaHandler
import org.joda.time.DateTime

data class VideoImageData(
    val mediaHandler: MediaHandler,
    val media: Media,
    val modifiedAt: DateTime? = null,
)
