/*
 * Opens a Dailymotion video in the in-app web viewer. The preview, colour and symbol come from
 * BaseVideoMediaHandler.
 */
package com.m360.android.util.media.handler.video

import android.content.Context
import android.content.Intent
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.network.api.Api
import com.m360.android.media.ui.viewer.WebViewerActivity
import com.m360.android.offline.download.FileManager

class DailymotionMediaHandler(fileManager: FileManager, api: Api) : BaseVideoMediaHandler(fileManager, api) {

    /**
     * media.self is the Dailymotion video id; its player page opens in the web viewer. Without it there is
     * nothing to open.
     */
    override fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit) {
        // intentCreated is always called, with null when media.self is null, so the caller must
        // cope with a missing intent.
        intentCreated(media.self?.let { WebViewerActivity.newIntent(context, "https://www.dailymotion.com/embed/video/$it") })
    }
}
