/*
 * Holds the loading logic shared by media handlers. Subclasses supply the background colour,
 * symbol drawable, preview URL and view intent, and this class turns them into Glide loads and a
 * preview launch. Thumbnails come from the FileManager's local thumbnail file when it exists, else
 * from the thumbnail URL. Full images come from the offline media file, else from the
 * non-thumbnail preview URL. Remote loads are posted to the view so it has had a chance to be
 * measured, which lets URLs on the app host carry width and height. Tapping a media view builds an
 * intent through createViewIntent and starts it, with an alert when no intent is returned or no
 * activity handles it.
 */
package com.m360.android.util.media.handler.base

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.m360.android.R
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.network.api.Api
import com.m360.android.core.utils.image.ElementThumbnailView
import com.m360.android.core.utils.image.MediaHandler
import com.m360.android.core.utils.image.SimpleMedia
import com.m360.android.core.utils.image.toSimpleMedia
import com.m360.android.design.image.GlideUtil
import com.m360.android.design.image.ImageLoadingCallback
import com.m360.android.design.image.getGlideRequestManager
import com.m360.android.offline.download.FileManager

import java.io.File

abstract class BaseMediaHandler(private val fileManager: FileManager,
                                api: Api) : MediaHandler {

    protected val mediaApiUrl = api.mediaApiUrl
    protected val baseAppUrl = api.appUrl
    protected val apiDomain = api.config.apiDomain

    @ColorRes
    abstract fun getBackgroundColor(): Int

    @DrawableRes
    abstract fun getSymbol(media: SimpleMedia): Int

    abstract fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit)

    /**
     * Shows the logo overlay with the media's symbol, then fills the background from the local
     * thumbnail. Failing that, it loads the thumbnail URL over a plain colour. With a null URL,
     * only the colour remains.
     */
    override fun symbolOnThumbnail(media: SimpleMedia, mediaView: ElementThumbnailView): MediaHandler? {
        mediaView.backgroundDarkener.visibility = View.VISIBLE
        mediaView.logoImageView.visibility = View.VISIBLE
        load(mediaView.logoImageView, getSymbol(media))
        val thumbnailFile = fileManager.getThumbnailFile(media.id)
        if(thumbnailFile == null) {
            loadWithColorFallback(mediaView.backgroundImageView, getThumbUrlString(media))
        } else {
            load(mediaView.backgroundImageView, thumbnailFile)
        }

        return this
    }

    /**
     * Unlike symbolOnThumbnail, this leaves overlay visibility alone and uses the symbol as a
     * placeholder while the URL loads.
     */
    protected fun thumbnail(media: SimpleMedia, iv: ImageView): MediaHandler? {
        val thumbnailFile = fileManager.getThumbnailFile(media.id)
        if(thumbnailFile == null) {
            load(media, iv, getThumbUrlString(media))
        } else {
            load(iv, thumbnailFile)
        }

        return this
    }

    protected fun load(iv: ImageView, imageFile: File, callback: ImageLoadingCallback? = null) {
        // These Glide loads skip the disk cache. When the view yields no request manager, the
        // chain ends in null and the elvis returns without loading.
        iv.getGlideRequestManager()?.load(imageFile)
                ?.diskCacheStrategy(DiskCacheStrategy.NONE)
                ?.fitCenter()
                ?.listener(GlideUtil.callbackToListener(callback, iv))
                ?.into(iv)
                ?: return
    }

    protected fun load(media: SimpleMedia, iv: ImageView, link: String?, callback: ImageLoadingCallback? = null) {
        // The colour and symbol are set at once as a placeholder, so they show while the remote
        // image loads and stay when link is null.
        iv.setBackgroundColor(ContextCompat.getColor(iv.context, getBackgroundColor()))
        iv.setImageResource(getSymbol(media))
        link?.let { loadLinkWithGlide(iv, link, callback) }
    }

    private fun getResizedURL(baseUrl: String, iv: ImageView) =
            if (baseUrl.contains(baseAppUrl))
                baseUrl + getPictureSizeUrlSuffix(iv)
            else
                baseUrl

    private fun load(iv: ImageView, resourceId: Int) {
        iv.getGlideRequestManager()?.load(resourceId)
                ?.diskCacheStrategy(DiskCacheStrategy.NONE)
                ?.centerInside()
                ?.into(iv)
                ?: return
    }

    private fun loadWithColorFallback(iv: ImageView, link: String?) {
        // Clears the previous image so it does not stay visible over the background colour while
        // the link loads.
        iv.setImageDrawable(null)
        iv.setBackgroundColor(ContextCompat.getColor(iv.context, getBackgroundColor()))
        link?.let { loadLinkWithGlide(iv, link) }
    }

    private fun getPictureSizeUrlSuffix(imageView: ImageView): String {
        val size = Point(imageView.measuredWidth, imageView.measuredHeight)
        // An unmeasured view reports 0. If either dimension is 0, the full screen size from
        // getScreenSize is used instead.
        val realSize = if (size.x > 0 && size.y > 0) size else getScreenSize(imageView.context)
        return "&w=${realSize.x}&h=${realSize.y}"
    }

    @Suppress("DEPRECATION")
    private fun getScreenSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size
    }

    /**
     * Posting puts the load behind pending work in the view's message queue, so getResizedURL
     * reads the measured size after layout instead of zeros where possible.
     */
    private fun loadLinkWithGlide(iv: ImageView, link: String, callback: ImageLoadingCallback? = null) = iv.post {
        iv.getGlideRequestManager()?.load(getResizedURL(link, iv))
                ?.diskCacheStrategy(DiskCacheStrategy.NONE)
                ?.fitCenter()
                ?.listener(GlideUtil.callbackToListener(callback, iv))
                ?.into(iv)
                ?: return@post
    }

    override fun getFullMediaUrl(media: Media): String? = null

    /**
     * This is the preview URL with thumbnail set to true. It stays null unless a subclass
     * overrides getMediaPreviewUrl.
     */
    override fun getThumbUrlString(media: SimpleMedia) = getMediaPreviewUrl(media, true)

    protected open fun getMediaPreviewUrl(media: SimpleMedia, thumbnail: Boolean): String? = null

    override fun displayLinkedMediaInPlayer(media: Media, mediaView: ElementThumbnailView)  {
        symbolOnThumbnail(media, mediaView)
    }

    override fun displayFullImageWithCallback(media: SimpleMedia, iv: ImageView, callback: ImageLoadingCallback?) {
        // The offline file takes priority over the network. If neither a file nor a preview URL
        // exists, nothing is loaded and the callback is not called.
        val offlineMediaFile = fileManager.getOfflineMediaFile(media.id, media.extension)
        val mediaPreviewUrl = getMediaPreviewUrl(media, false)
        when {
            offlineMediaFile != null -> load(iv, offlineMediaFile, callback)
            mediaPreviewUrl != null -> {
                // Posted here, and load posts the Glide request once more, so the placeholder is
                // set and the URL is resized after layout.
                iv.post {
                    load(media, iv, mediaPreviewUrl, callback)
                }
            }
        }
    }

    protected fun setMediaOnClickListener(mediaView: ElementThumbnailView?, media: Media?) {
        // Only a View can take a click listener. A non-View ElementThumbnailView or a null media
        // leaves the click unset.
        if (mediaView is View && media != null)
            mediaView.setOnClickListener { startPreview(it.context, media) }
    }

    /**
     * Registers the tap-to-preview click before drawing the thumbnail from the SimpleMedia form of
     * the media.
     */
    override fun symbolOnThumbnail(media: Media, mediaView: ElementThumbnailView): MediaHandler? {
        setMediaOnClickListener(mediaView, media)
        return symbolOnThumbnail(media.toSimpleMedia(), mediaView)
    }

    override fun startPreview(context: Context, media: Media) {
        // A null intent means the subclass cannot open this media. An ActivityNotFoundException is
        // recorded in Crashlytics and ends in the same not-supported alert.
        createViewIntent(context, media) { intent ->
            if (intent == null)
                showNotSupportedDocumentAlert(context)
            else {
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    showNotSupportedDocumentAlert(context)
                }

            }
        }
    }

    private fun showNotSupportedDocumentAlert(context: Context) {
        AlertDialog.Builder(context).apply {
            setMessage(R.string.alert_document_cannnot_be_opened)
            setPositiveButton(android.R.string.ok, null)
        }.create().show()
    }
}
