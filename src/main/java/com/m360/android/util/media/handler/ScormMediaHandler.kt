/*
 * Gives BaseMediaHandler this media kind's colour and icon resources, and a null view intent for
 * every media.
 */
package com.m360.android.util.media.handler

import android.content.Context
import android.content.Intent
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.m360.android.R
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.network.api.Api
import com.m360.android.core.utils.image.SimpleMedia
import com.m360.android.offline.download.FileManager
import com.m360.android.util.media.handler.base.BaseMediaHandler

class ScormMediaHandler(fileManager: FileManager, api: Api) : BaseMediaHandler(fileManager, api) {

    /**
     * No screen of the app plays a SCORM package, so the preview shows the not-supported alert.
     */
    override fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit) {
        // The callback runs synchronously, before createViewIntent returns.
        intentCreated(null)
    }

    @ColorRes
    override fun getBackgroundColor(): Int = R.color.doc_background_scorm

    @DrawableRes
    override fun getSymbol(media: SimpleMedia): Int = R.drawable.ic_scorm
}
