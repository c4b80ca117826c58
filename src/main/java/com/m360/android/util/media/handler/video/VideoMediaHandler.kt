/*
 * Plays a video hosted by the backend. It asks FileManager for a downloaded copy first and falls
 * back to streaming the proxied address in whichever device app handles video.
 */
package com.m360.android.util.media.handler.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.network.api.Api
import com.m360.android.offline.download.FileManager
import com.m360.android.util.media.utils.OfflineMediaIntentFactory

/**
 * A video file hosted by the backend, played by the device's video player: the downloaded file when
 * there is one, else streamed from the backend.
 */
class VideoMediaHandler(
    private val fileManager: FileManager,
    api: Api,
) : BaseVideoMediaHandler(fileManager, api) {

    /**
     * Same proxy form as for other backend files: company k and id 7 give
     * mediaApiUrl/medias/proxy/k/7.
     */
    override fun getFullMediaUrl(media: Media): String = "$mediaApiUrl/medias/proxy/${media.company}/${media.id}"

    override fun createViewIntent(context: Context, media: Media, intentCreated: (Intent?) -> Unit) {
        // A null result means no downloaded copy for this id and extension, which selects the
        // streaming branch.
        val file = fileManager.getOfflineMediaFile(media.id, media.extension)
        intentCreated(
            if (file != null) {
                OfflineMediaIntentFactory().getMediaIntent(context, file)
            } else {
                Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(getFullMediaUrl(media)), "video/*")
            }
        )
    }
}
