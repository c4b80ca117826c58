/*
 * Shows image media on top of BaseMediaHandler. Before a thumbnail or the full image is drawn into
 * the background image view, the darkener and logo overlays are hidden so the picture is not
 * covered. The base class loads from a local file when one exists and otherwise from the preview
 * URL built here. displayLinkedMediaInPlayer also switches the view to fit-center with square
 * corners and sets a click that starts the full-screen viewer intent.
 */
package com.m360.android.util.media.handler

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorRes

import com.m360.android.R
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.network.api.Api
import com.m360.android.core.utils.image.ElementThumbnailView
import com.m360.android.core.utils.image.MediaHandler
import com.m360.android.core.utils.image.SimpleMedia
import com.m360.android.core.utils.image.toSimpleMedia
import com.m360.android.media.ui.viewer.image.FullScreenImageViewerActivity
import com.m360.android.offline.download.FileManager
import com.m360.android.util.media.handler.base.BaseMediaHandler
import com.makeramen.roundedimageview.RoundedImageView

class ImageMediaHandler(fileManager: FileManager, api: Api) : BaseMediaHandler(fileManager, api) {

    override fun symbolOnThumbnail(media: SimpleMedia, mediaView: ElementThumbnailView): MediaHandler? =
            thumbnail(media, adjustViewForImageMedia(mediaView))

    override fun getFullMediaUrl(media: Media) = "$mediaApiUrl/${media.url}"

    /**
     * The thumbnail flag is ignored, so thumbnails and full images share one URL keyed by media id
     * and company id.
     */
    override fun getMediaPreviewUrl(media: SimpleMedia, thumbnail: Boolean) = "$mediaApiUrl/medias/get/images/${media.id}?company=${media.companyId}"

    override fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit) {
        intentCreated(FullScreenImageViewerActivity.newMediaIntent(context, media.id, media.extension, media.company))
    }

    override fun displayLinkedMediaInPlayer(media: Media, mediaView: ElementThumbnailView) {
        // The cast skips the corner reset when the background view is a plain ImageView.
        // requestLayout lays the view out again with the new scale type.
        mediaView.backgroundImageView.apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            (this as? RoundedImageView)?.apply { cornerRadius = 0f }
            requestLayout()
        }
        displayFullImage(mediaView, media)
    }

    private fun adjustViewForImageMedia(mediaView: ElementThumbnailView): ImageView {
        mediaView.backgroundDarkener.visibility = View.INVISIBLE
        mediaView.logoImageView.visibility = View.INVISIBLE
        return mediaView.backgroundImageView
    }

    @ColorRes
    override fun getBackgroundColor(): Int = R.color.doc_background_img

    override fun getSymbol(media: SimpleMedia) = R.drawable.ic_image

    private fun displayFullImage(mediaView: ElementThumbnailView, media: Media): MediaHandler? {
        displayFullImageWithCallback(media.toSimpleMedia(), adjustViewForImageMedia(mediaView), null)
        setMediaOnClickListener(mediaView, media)
        return this
    }
}
