/*
 * Supplies what the media layer needs for a PDF: the backend address of the whole file, a
 * page-image preview, an intent for the in-app PDF viewer, and the colour and symbol of its
 * thumbnail. Each method overrides a BaseMediaHandler hook and uses only the media passed in and
 * the inherited mediaApiUrl.
 */
package com.m360.android.util.media.handler.document

import android.content.Context
import android.content.Intent
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.m360.android.R
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.network.api.Api
import com.m360.android.core.utils.image.SimpleMedia
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.android.offline.download.FileManager
import com.m360.android.util.media.handler.base.BaseMediaHandler

class PdfMediaHandler(fileManager: FileManager, api: Api) : BaseMediaHandler(fileManager, api) {

    /**
     * The address is built from company then id: company k and id 7 give
     * mediaApiUrl/medias/proxy/k/7.
     */
    override fun getFullMediaUrl(media: Media): String = "$mediaApiUrl/medias/proxy/${media.company}/${media.id}"

    /**
     * The backend renders a PDF's pages like a slideshow's.
     */
    override fun getMediaPreviewUrl(media: SimpleMedia, thumbnail: Boolean): String =
        "$mediaApiUrl/medias/get/slideshow/${media.id}?company=${media.companyId}&thumbnail=$thumbnail"

    override fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit) {
        intentCreated(PdfViewerActivity.createIntent(context, media.id))
    }

    @ColorRes
    override fun getBackgroundColor(): Int = R.color.doc_background_pdf

    @DrawableRes
    override fun getSymbol(media: SimpleMedia): Int = R.drawable.ic_pdf
}
