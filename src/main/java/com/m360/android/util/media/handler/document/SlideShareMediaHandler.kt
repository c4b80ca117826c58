/*
 * Opens SlideShare media in the in-app web viewer by appending the media's self value to a fixed
 * slideshare.net address. These media get the document background color and a dots icon.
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

class SlideShareMediaHandler(fileManager: FileManager, api: Api) : BaseMediaHandler(fileManager, api) {

    override fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit) {
        intentCreated(WebViewerActivity.newIntent(context, "http://fr.slideshare.net/${media.self}"))
    }

    @ColorRes
    override fun getBackgroundColor(): Int = R.color.doc_background_doc

    @DrawableRes
    override fun getSymbol(media: SimpleMedia): Int = R.drawable.ic_dots
}
