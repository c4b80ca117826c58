/*
 * Opens embed-type media in the in-app web viewer. createViewIntent pulls a link out of the HTML
 * snippet stored in the media's self value through normalizeUrl, then hands the resulting intent
 * to the callback at once. The icon and background overrides set how these media look.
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

open class EmbedMediaHandler(fileManager: FileManager, api: Api) : BaseMediaHandler(fileManager, api) {

    override fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit) {
        intentCreated(WebViewerActivity.newIntent(context, normalizeUrl(media.self!!)))
    }

    @ColorRes
    override fun getBackgroundColor(): Int = R.color.doc_background_doc

    @DrawableRes
    override fun getSymbol(media: SimpleMedia): Int = R.drawable.ic_doc_embed

    // Extracts the src="..." value of an embed snippet and prefixes it with a scheme
    private fun normalizeUrl(url: String): String {
        // Splitting on the literal src=" leaves the text after the first src attribute in
        // parts[1]. If the snippet has no src attribute, the link is empty.
        val parts = url.split("src=\"".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val linkUrl = if (parts.size >= 2) "http:" + parts[1].split("\"".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] else ""
        return if (linkUrl.contains("http:http://")) {
            linkUrl.replace("http:http://", "http://")
        } else {
            linkUrl.replace("http:https://", "https://")
        }
    }
}
