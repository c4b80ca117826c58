/*
 * Renders every page of a PDF to a bitmap and stacks the pages in a vertical scroll view. A URI
 * intent is shown at once. A media-id intent first reads the media on a background dispatcher. It
 * then shows the PDF file already on the device, or else downloads it with the extension set to
 * pdf and shows it when the download finishes. All of this runs in a main-thread coroutine scope
 * that is cancelled when the activity is destroyed.
 */
package com.m360.android.media.ui.viewer.pdf.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.m360.android.App
import com.m360.android.core.utils.Freshness
import com.m360.android.offline.download.utils.DownloadCallback
import com.m360.mobile.util.getOrNull
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.m360.mobile.util.coroutines.Dispatchers

/**
 * Shows a PDF page by page: a file at a URI, or a media's PDF by its id, downloaded first unless it
 * already is.
 */
class PdfViewerActivity : Activity() {

    /**
     * A main-thread scope, so show can add views right after the IO switch returns.
     */
    private val scope = MainScope()
    private lateinit var pages: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pages = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(pages) })
        val uri = intent.data
        // A data URI takes precedence over the media id. With neither, the screen stays empty.
        if (uri != null) show(uri) else intent.getStringExtra(EXTRA_MEDIA_ID)?.let(::download)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun download(mediaId: String) = scope.launch {
        val graph = (application as App).graph
        // Only the repository read leaves the main thread. A failed read or a missing media ends
        // the coroutine.
        val media = withContext(Dispatchers.IO) { graph.courseElementRepository.getMedia(mediaId, Freshness.ANY).getOrNull() } ?: return@launch
        // A PDF already on the device is shown without any network call.
        graph.fileManager.getOfflineMediaFile(media.id, PDF)?.let { return@launch show(Uri.fromFile(it)) }
        // A media whose handler gives no URL shows nothing.
        val url = graph.mediaHandlerFactory.create(media.mediaType).getFullMediaUrl(media) ?: return@launch
        // The copy carries extension pdf so that the downloaded file is stored under the same
        // extension the lookups here use. No tracker is passed.
        graph.fileManager.downloadMedia(media.copy(extension = PDF), url, object : DownloadCallback {
            // Only finished acts. An error or a cancel leaves the page list empty.
            override fun started(id: String) = Unit
            override fun error(e: Exception?, id: String) = Unit
            override fun cancel(id: String) = Unit
            override fun finished(id: String) {
                // show adds views, so it is posted to the UI thread. A finished download whose
                // file cannot be found shows nothing.
                graph.fileManager.getOfflineMediaFile(id, PDF)?.let { file -> runOnUiThread { show(Uri.fromFile(file)) } }
            }
        }, null)
    }

    private fun show(uri: Uri) {
        // A URI that yields no descriptor shows nothing.
        val descriptor = contentResolver.openFileDescriptor(uri, "r") ?: return
        // use closes the renderer, which owns the descriptor. Each page is closed before the next
        // one opens, since PdfRenderer allows only one open page at a time.
        PdfRenderer(descriptor).use { renderer ->
            repeat(renderer.pageCount) { index ->
                renderer.openPage(index).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    // adjustViewBounds lets each page view keep the bitmap's aspect ratio inside
                    // the scroll view.
                    pages.addView(ImageView(this).apply { setImageBitmap(bitmap); adjustViewBounds = true })
                }
            }
        }
    }

    companion object Factory {
        private const val EXTRA_MEDIA_ID = "mediaId"
        private const val PDF = "pdf"

        fun createIntent(context: Context, uri: Uri): Intent =
            Intent(context, PdfViewerActivity::class.java).setData(uri)

        fun createIntent(context: Context, mediaId: String): Intent =
            Intent(context, PdfViewerActivity::class.java).putExtra(EXTRA_MEDIA_ID, mediaId)
    }
}
