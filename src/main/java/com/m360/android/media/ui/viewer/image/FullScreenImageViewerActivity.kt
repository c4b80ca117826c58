/*
 * Displays one image full screen with Glide, scaled to fit. It is started by one of two intents: a
 * direct URL, or a media id with extension and company. For a media id, the file already
 * downloaded to the device is preferred, and the backend image URL built from the application's
 * graph is the fallback.
 */
package com.m360.android.media.ui.viewer.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.m360.android.App
import com.m360.android.media.core.entity.ImageMedia

/**
 * Shows an image over the whole screen: the image at a URL, or a media's image, its downloaded file
 * when there is one.
 */
class FullScreenImageViewerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FIT_CENTER keeps the whole image visible at its own aspect ratio.
        val imageView = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        setContentView(imageView)
        // A URL extra wins, and mediaImage runs only when that extra is absent. Glide accepts the
        // File or the String that mediaImage returns.
        Glide.with(imageView).load(intent.getStringExtra(EXTRA_URL) ?: mediaImage()).into(imageView)
    }

    /**
     * Example: for media m1 with no file on the device, the result is
     * mediaApiUrl/medias/get/images/m1?company= followed by the company extra.
     */
    private fun mediaImage(): Any {
        val graph = (application as App).graph
        val mediaId = intent.getStringExtra(EXTRA_MEDIA_ID).orEmpty()
        return graph.fileManager.getOfflineMediaFile(mediaId, intent.getStringExtra(EXTRA_EXTENSION))
            ?: ImageMedia.getImageUrl(graph.api.mediaApiUrl, mediaId, intent.getStringExtra(EXTRA_COMPANY))
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_MEDIA_ID = "mediaId"
        private const val EXTRA_EXTENSION = "extension"
        private const val EXTRA_COMPANY = "company"

        fun newUrlIntent(context: Context, url: String): Intent =
            Intent(context, FullScreenImageViewerActivity::class.java).putExtra(EXTRA_URL, url)

        /**
         * The extension may be null, and it is passed on as is to the offline file lookup.
         */
        fun newMediaIntent(context: Context, mediaId: String, extension: String?, company: String): Intent =
            Intent(context, FullScreenImageViewerActivity::class.java)
                .putExtra(EXTRA_MEDIA_ID, mediaId)
                .putExtra(EXTRA_EXTENSION, extension)
                .putExtra(EXTRA_COMPANY, company)
    }
}
