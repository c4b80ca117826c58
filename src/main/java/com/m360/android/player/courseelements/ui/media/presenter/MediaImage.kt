/*
 * Loads a thumbnail for a Media into an ImageView with Glide. It uses a file cached by
 * MediaContentRepository when there is one, and otherwise a remote url chosen by media type.
 * showInto builds the Glide request and scales it with fitCenter. For types listed in videoTypes
 * it also draws the video overlay drawable on top before loading into the view.
 */
package com.m360.android.player.courseelements.ui.media.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.m360.android.core.network.api.Api
import com.m360.android.design.image.OverlayTransformation
import com.m360.android.media.core.boundary.MediaContentRepository
import com.m360.android.media.core.entity.DailymotionMedia
import com.m360.android.media.core.entity.ImageMedia
import com.m360.android.media.core.entity.Media
import com.m360.android.media.core.entity.VideoMedia
import com.m360.android.media.core.entity.YoutubeMedia
import com.m360.android.player.R
import com.m360.mobile.util.Either
import com.m360.mobile.util.ui.Image
import java.io.File

internal class MediaImage(
    private val context: Context,
    private val api: Api,
    private val mediaContentRepository: MediaContentRepository,
    private val media: Media
) : Image {

    override fun showInto(imageView: ImageView) {
        // The cache lookup is keyed by media id plus extension, and the First side carries the
        // cached File to load.
        val imageDownloader = when (val cachedContent = mediaContentRepository.getCachedMediaContent(media.id, media.extension)) {
            is Either.First -> Either.first(getGlideFromFile(imageView, cachedContent.value))
            // Not cached: fall back to loading the image from its remote url
            is Either.Second -> Either.first(getGlideFromUrl(imageView, getImageUrl()))
        }
        when (imageDownloader) {
            is Either.First -> imageDownloader.value.fitCenter()
                .let {
                    // Only types found in videoTypes get the overlay transformation, so images
                    // keep the plain fitCenter request.
                    if (videoTypes.contains(media.mediaType)) {
                        val videoOverlay = ContextCompat.getDrawable(context, R.drawable.ic_video_overlay)!!
                        it.transform(OverlayTransformation(videoOverlay))
                    } else {
                        it
                    }
                }
                .into(imageView)

            is Either.Second -> imageDownloader.value
        }

    }

    private fun getGlideFromFile(imageView: ImageView, file: File): RequestBuilder<Drawable> = Glide.with(imageView).load(file)

    private fun getGlideFromUrl(imageView: ImageView, url: String): RequestBuilder<Drawable> = Glide.with(imageView).load(url)

    /**
     * YOUTUBE and DAILYMOTION thumbnails come from media.self, with null read as an empty string.
     * VIDEO, VIMEO and IMAGE urls are built from the media API base url, the media id and the
     * company id. Any other type throws IllegalArgumentException, which propagates out of showInto
     * only when nothing is cached.
     */
    private fun getImageUrl(): String = when (media.mediaType) {
        Media.Type.YOUTUBE -> YoutubeMedia.getThumbnailUrl(media.self.orEmpty())
        Media.Type.DAILYMOTION -> DailymotionMedia.getThumbnailUrl(media.self.orEmpty())
        Media.Type.VIDEO, Media.Type.VIMEO -> VideoMedia.getImageUrl(
            api.mediaApiUrl, media.id, media.companyId
        )
        Media.Type.IMAGE -> ImageMedia.getImageUrl(
            api.mediaApiUrl, media.id, media.companyId
        )
        else -> throw IllegalArgumentException("Illegal media type : ${media.mediaType}")
    }
}
