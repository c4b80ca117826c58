/*
 * Shows embedded web content in a WebView built from an iframe-style snippet passed to loadUrl.
 * Before loading, the snippet is reduced to its src url, and the user agent is switched for Prezi
 * pages. When the page starts a PDF download, the WebView is hidden and the file goes to
 * DownloadManager. A one-shot broadcast receiver then hands the saved file to handleEmbeddedPdf,
 * which shows the preview and opens the PDF viewer on click. Other download types show an error
 * message instead.
 */
package com.m360.android.player.courseelements.ui.media.view

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.m360.android.media.ui.mediapreview.model.MediaPreview
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.android.player.R
import com.m360.android.player.databinding.EmbedMediaViewBinding
import java.io.File

class EmbedMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: EmbedMediaViewBinding = EmbedMediaViewBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Set once a PDF download starts and never reset, so later page finishes cannot bring the
     * WebView back over the preview.
     */
    private var isMediaToPreview = false
    /**
     * Set by the caller before the download completes, otherwise mediaView is shown without a
     * preview.
     */
    var mediaPreview: MediaPreview? = null

    init {
        initWebView()
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
        handleEmbeddedFiles()
    }

    private fun initWebView() {
        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The progress view is swapped for the WebView only while no file preview is under
                // way.
                if(isMediaToPreview.not()) {
                    binding.progressView.visibility = GONE
                    binding.webView.visibility = VISIBLE
                }

            }
        }
        // Asks for the smallest initial scale, so with the wide viewport and overview mode the
        // page opens zoomed out.
        binding.webView.setInitialScale(1)
    }

    private fun handleEmbeddedFiles() {
        binding.webView.setDownloadListener { url, _, _, mimeType, _ ->
            val mapMimeTypeToHandler = mapOf(
                "application/pdf" to (::handleEmbeddedPdf to "embed.pdf")
            )
            // Only application/pdf has a handler (handleEmbeddedPdf, fallback name embed.pdf). Any
            // other mime type shows the not-viewable error.
            if(mapMimeTypeToHandler.keys.contains(mimeType)) {
                isMediaToPreview = true
                val (callback, defaultName) = mapMimeTypeToHandler.getValue(mimeType)
                downloadThenHandleFile(url, defaultName) { uri -> callback(uri) }
                binding.progressView.visibility = VISIBLE
                binding.webView.visibility = GONE
            } else {
                binding.embedMediaErrorView.text = context.getText(R.string.error_media_not_viewable)
                binding.embedMediaErrorView.visibility = VISIBLE
                binding.progressView.visibility = GONE
            }
        }
    }

    private fun downloadThenHandleFile(
        url: String,
        defaultName: String,
        callback: (Uri) -> Unit
    ) {
        // Falls back to defaultName when the url has no path segment. The file is saved under
        // externalCacheDir.
        val fileName = Uri.parse(url).lastPathSegment ?: defaultName
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(downloadUri).apply {
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            setDestinationUri(Uri.fromFile(File(context.externalCacheDir, fileName)))
        }
        val manager = ContextCompat.getSystemService(context, DownloadManager::class.java)
        // When the service is unavailable, nothing is enqueued and no receiver is registered.
        manager?.let {
            val requestId = manager.enqueue(request)
            registerDownloadHandler(context, manager, requestId, callback)
        }
    }

    private fun registerDownloadHandler(context: Context, manager: DownloadManager, requestId: Long, callback: (Uri) -> Unit) {
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                // The receiver hears every completed download, so it ignores ids other than this
                // request's.
                if (downloadId != requestId) return
                // Unregistering here makes the receiver fire at most once. The callback runs only
                // if the manager returns a uri for the finished download.
                context.unregisterReceiver(this)
                manager.getUriForDownloadedFile(requestId)?.let(callback)
            }
        }
        context.registerReceiver(
            broadcastReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    private fun handleEmbeddedPdf(downloadUri: Uri) {
        binding.progressView.visibility = GONE
        mediaPreview?.let { binding.mediaView.setMediaPreview(it) }
        binding.mediaView.visibility = VISIBLE
        binding.mediaView.setOnClickListener {
            showPdfExternally(context, downloadUri)
        }
    }

    private fun showPdfExternally(context: Context, downloadUri: Uri) {
        val intent = PdfViewerActivity.createIntent(context, downloadUri)
        context.startActivity(intent)
    }

    fun loadUrl(url: String) {
        val normalizedUrl: String = normalizeUrl(url)
        // Every load sends the same fixed Referer header.
        val headers = mutableMapOf("Referer" to "https://referer.example")

        // Must run before loadUrl so the request already carries the changed user agent, which
        // then stays for later loads.
        enableDesktopModeForPrezi(normalizedUrl)

        binding.webView.loadUrl(normalizedUrl, headers)
    }

    private fun normalizeUrl(url: String): String {
        val parts = url.split("src=\"".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var linkUrl = ""
        if (parts.size >= 2) {
            val link = parts[1]
            val linkParts = link.split("\"".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            linkUrl = "http:" + linkParts[0]
        }

        return if (linkUrl.contains("http:http://")) {
            linkUrl.replace("http:http://", "http://")
        } else {
            linkUrl.replace("http:https://", "https://")
        }
    }

    private fun enableDesktopModeForPrezi(url: String) {
        if (!url.contains("prezi.com"))
            return

        binding.webView.settings.userAgentString = "Mozilla/5.0 (Linux) AppleWebKit/537.36(KHTML, like Gecko) Version/4.0 Chrome/76.0.3809.132  Safari/537.36"
    }
}
