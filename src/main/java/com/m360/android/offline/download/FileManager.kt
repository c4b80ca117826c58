/*
 * Declares file access for media: a thumbnail file by id, a media's offline file by id and
 * extension, downloads into that file reported through callbacks, and cancellation by id.
 */
package com.m360.android.offline.download

import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.offline.download.downloaders.Tracker
import com.m360.android.offline.download.utils.DownloadCallback
import java.io.File

/**
 * The media files kept on the device: thumbnails and offline media, and their downloads.
 */
interface FileManager {
    fun getThumbnailFile(id: String): File?

    /**
     * The media's downloaded file, null when it is not on the device.
     */
    fun getOfflineMediaFile(id: String, extension: String?): File?

    /**
     * Downloads url into the media's offline file, telling callback how it goes under the media's
     * id.
     */
    fun downloadMedia(media: Media, url: String, callback: DownloadCallback, tracker: Tracker?)

    /**
     * Takes a media id; the course downloader passes the id of the media it is currently waiting
     * on.
     */
    fun cancelDownload(id: String)
}
