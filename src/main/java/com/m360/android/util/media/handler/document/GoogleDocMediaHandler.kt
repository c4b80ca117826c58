/*
 * Gives BaseMediaHandler the web viewer intent for a document's address, plus the colour and icon
 * resources of this media kind.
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
import com.m360.android.media.ui.viewer.WebViewerActivity
import com.m360.android.offline.download.FileManager
import com.m360.android.util.media.handler.base.BaseMediaHandler

class GoogleDocMediaHandler(fileManager: FileManager, api: Api) : BaseMediaHandler(fileManager, api) {

    /**
     * media.self is the document's address; it opens in the web viewer. Without it there is nothing
     * to open.
     */
    override fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit) {
        // The callback runs synchronously, before createViewIntent returns, with null when self is
        // null.
        intentCreated(media.self?.let { WebViewerActivity.newIntent(context, it) })
    }

    @ColorRes
    override fun getBackgroundColor(): Int = R.color.doc_background_doc

    @DrawableRes
    override fun getSymbol(media: SimpleMedia): Int = R.drawable.ic_google_doc
}
