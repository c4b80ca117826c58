/*
 * Stores offline media and looks up thumbnails and media under the app's private files directory,
 * and fetches media over HTTP. downloadMedia records each running call in a concurrent map keyed
 * by media id, so cancelDownload can reach it from any thread. OkHttp's callback then ends each
 * download with exactly one of cancel, error or finished. Lookups and downloads build offline
 * names through the same offlineFile, so a finished download is found by getOfflineMediaFile.
 */
package com.m360.android.offline.download.file

import android.content.Context
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.offline.download.FileManager
import com.m360.android.offline.download.downloaders.Tracker
import com.m360.android.offline.download.utils.DownloadCallback
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Keeps thumbnails and offline media under the app's files directory, an offline media file named
 * after its media id and extension. Downloads run on OkHttp's threads and report to their callback
 * under the media's id; a download lands in its file only once complete.
 */
class AppFileManager(
    context: Context,
    private val client: OkHttpClient,
) : FileManager {
    private val thumbnailDirectory = File(context.filesDir, "thumbnails")
    private val offlineDirectory = File(context.filesDir, "offline")
    /**
     * Holds the calls still running, by media id. A second download of the same id replaces the
     * entry, and end removes an entry only while it still maps to its own call.
     */
    private val downloads = ConcurrentHashMap<String, Call>()

    /**
     * Thumbnails are looked up by bare id, with no extension. Nothing in this class writes them.
     */
    override fun getThumbnailFile(id: String): File? = File(thumbnailDirectory, id).takeIf { it.exists() }

    override fun getOfflineMediaFile(id: String, extension: String?): File? = offlineFile(id, extension).takeIf { it.exists() }

    /**
     * tracker is the download this media belongs to, if any; it takes no part in fetching the file.
     */
    override fun downloadMedia(media: Media, url: String, callback: DownloadCallback, tracker: Tracker?) {
        val call = client.newCall(Request.Builder().url(url).build())
        downloads[media.id] = call
        // started is reported before the call is enqueued, so the callback hears of it before any
        // end.
        callback.started(media.id)
        call.enqueue(object : Callback {
            // Covers network errors and calls canceled before a response arrived. end tells these
            // apart by isCanceled.
            override fun onFailure(call: Call, e: IOException) = end(call, e)

            override fun onResponse(call: Call, response: Response) = response.use {
                try {
                    // Any status outside 200 to 299 becomes an error, so nothing is written for
                    // it.
                    if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $url")
                    val file = offlineFile(media.id, media.extension)
                    // Writing to a .part sibling and then renaming keeps a half-written body out
                    // of getOfflineMediaFile's reach.
                    val partial = File(offlineDirectory, "${file.name}.part")
                    // Needed on the first download, before the offline directory exists. It
                    // changes nothing once the directory is there.
                    offlineDirectory.mkdirs()
                    partial.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                    if (!partial.renameTo(file)) throw IOException("Cannot write $file")
                    end(call, null)
                } catch (e: IOException) {
                    // Copy and rename failures end here, including a copy cut short by
                    // cancelDownload. end reports that case as a cancel.
                    end(call, e)
                }
            }

            private fun end(call: Call, error: IOException?) {
                // The two-argument remove leaves a newer call registered under the same id in
                // place, so it stays cancellable.
                downloads.remove(media.id, call)
                when {
                    // Checked first, so a canceled call that also failed with an IOException is
                    // reported only as canceled.
                    call.isCanceled() -> callback.cancel(media.id)
                    error != null -> callback.error(error, media.id)
                    else -> callback.finished(media.id)
                }
            }
        })
    }

    override fun cancelDownload(id: String) {
        // Unknown or already finished ids are ignored. For a running call, its own callback
        // reports the cancel.
        downloads[id]?.cancel()
    }

    /**
     * For example, id m1 with extension pdf gives offline/m1.pdf, and with a null extension
     * offline/m1.
     */
    private fun offlineFile(id: String, extension: String?) = File(offlineDirectory, extension?.let { "$id.$it" } ?: id)
}
