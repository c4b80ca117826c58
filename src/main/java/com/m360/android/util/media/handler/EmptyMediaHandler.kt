/*
 * A MediaHandler that does nothing: it leaves every given view and context untouched, the two
 * thumbnail methods return this so callers can keep chaining, and both URL getters return null.
 */
package com.m360.android.util.media.handler

import android.content.Context
import android.widget.ImageView

import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.utils.image.ElementThumbnailView
import com.m360.android.core.utils.image.MediaHandler
import com.m360.android.core.utils.image.SimpleMedia
import com.m360.android.design.image.ImageLoadingCallback

/**
 * Declared open, so a subclass can override only the members it needs and keep the silent
 * behaviour for the rest.
 */
open class EmptyMediaHandler: MediaHandler {
    override fun symbolOnThumbnail(media: SimpleMedia, mediaView: ElementThumbnailView): MediaHandler {
        return this
    }

    override fun symbolOnThumbnail(media: Media, mediaView: ElementThumbnailView): MediaHandler {
        return this
    }

    override fun displayFullImageWithCallback(media: SimpleMedia, iv: ImageView, callback: ImageLoadingCallback?) {

    }

    override fun getThumbUrlString(media: SimpleMedia): String? {
        return null
    }

    override fun getFullMediaUrl(media: Media): String? {
        return null
    }

    override fun displayLinkedMediaInPlayer(media: Media, mediaView: ElementThumbnailView) {

    }

    override fun startPreview(context: Context, media: Media) {

    }
}
