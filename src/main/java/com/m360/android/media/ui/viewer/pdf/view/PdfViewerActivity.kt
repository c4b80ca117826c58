package com.m360.android.media.ui.viewer.pdf.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Shows a PDF: a file at a URI, or a media's PDF by its id.
 */
class PdfViewerActivity : Activity() {

    companion object Factory {
        private const val EXTRA_MEDIA_ID = "mediaId"

        fun createIntent(context: Context, uri: Uri): Intent =
            Intent(context, PdfViewerActivity::class.java).setData(uri)

        fun createIntent(context: Context, mediaId: String): Intent =
            Intent(context, PdfViewerActivity::class.java).putExtra(EXTRA_MEDIA_ID, mediaId)
    }
}
