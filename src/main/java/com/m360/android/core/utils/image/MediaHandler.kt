/*
 * Drawing a thumbnail accepts either a full Media or the reduced SimpleMedia, while player display
 * and preview need the full Media. Targets are the views of an ElementThumbnailView, or a plain
 * ImageView with an optional ImageLoadingCallback. The nested Factory turns a media type, possibly
 * null, into a handler.
 */
package com.m360.android.core.utils.image

import android.content.Context
import android.widget.ImageView
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.design.image.ImageLoadingCallback

/**
 * Draws a media of one type (its thumbnail, full image or player view) and opens its preview.
 */
interface MediaHandler {
    fun symbolOnThumbnail(media: SimpleMedia, mediaView: ElementThumbnailView): MediaHandler?

    fun symbolOnThumbnail(media: Media, mediaView: ElementThumbnailView): MediaHandler?

    fun displayFullImageWithCallback(media: SimpleMedia, iv: ImageView, callback: ImageLoadingCallback?)

    fun getThumbUrlString(media: SimpleMedia): String?

    fun getFullMediaUrl(media: Media): String?

    fun displayLinkedMediaInPlayer(media: Media, mediaView: ElementThumbnailView)

    fun startPreview(context: Context, media: Media)

    /**
     * Same creation signature as ImageManagerFactory.media, so either one can supply handlers.
     */
    interface Factory {
        fun create(type: ApiMedia360Type?): MediaHandler
    }
}
