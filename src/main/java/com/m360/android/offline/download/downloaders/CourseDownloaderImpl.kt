/*
 * Wraps every course download in runDownload, which maps the work's outcome to finished, cancelled
 * or failed. The work fetches elements, corrections and linked medias, and sizes every media file.
 * It then checks free space, downloads the files one by one while reporting bytes to the
 * notification handler, and finally writes the course to Realm. The cancelled set and the
 * currentMedia map are shared between the downloading thread and cancel(). ProgramDownloaderImpl
 * reuses runDownload, refreshIfKept and EndCallback.
 */
package com.m360.android.offline.download.downloaders

import com.m360.android.core.attempt.core.boundary.QuestionAnswerRepository
import com.m360.android.core.course.data.mapper.toEntity
import com.m360.android.core.course.data.mapper.toRealm
import com.m360.android.core.course.data.realm.entity.RealmCourse
import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.core.entity.Question
import com.m360.android.core.courseelement.data.realm.entity.RealmCourseElement
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.executeToOutcome
import com.m360.android.core.offline.core.entity.DownloadState
import com.m360.android.core.utils.Freshness
import com.m360.android.core.utils.image.MediaHandler
import com.m360.android.offline.download.FileManager
import com.m360.android.offline.download.GlobalDownloadNotificationHandler
import com.m360.android.offline.download.downloadManager.DownloadManager
import com.m360.android.offline.download.utils.DownloadCallback
import com.m360.android.offline.download.utils.NotEnoughSpaceException
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.log.Logger
import io.realm.Realm
import io.realm.RealmList
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.cancellation.CancellationException

/**
 * Keeps a course for offline play: its elements, fetched fresh, with the corrections of its
 * questions and polls, then the files of its medias, then the course itself, which offline attempts
 * are created from. A download runs on the calling thread, is registered with the download manager
 * and counted by the notification handler, and ends finished, failed or cancelled.
 */
class CourseDownloaderImpl(
    private val backend: Service360Interface,
    private val courseElementRepository: CourseElementRepository,
    @Suppress("DEPRECATION") private val questionAnswerRepository: QuestionAnswerRepository,
    private val mediaHandlerFactory: MediaHandler.Factory,
    private val fileManager: FileManager,
    private val downloadManager: DownloadManager,
    private val notificationHandler: GlobalDownloadNotificationHandler,
    private val filesDirectory: File,
) : CourseDownloader {
    /**
     * Ids of courses whose cancel was requested while running. The download loop checks this set
     * before and after each file, and runDownload removes the id at the end, so a later download
     * of the same course starts uncancelled.
     */
    private val cancelled: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Maps a course id to the id of the media file it is waiting on, so cancel() can stop that
     * transfer. It is set before each file starts and removed when that file ends.
     */
    private val currentMedia = ConcurrentHashMap<String, String>()
    /**
     * One shared callback, passed only for shared-mode downloads, so the shared-course count drops
     * once per course however the download ends.
     */
    private val sharedModeCallback = EndCallback { notificationHandler.endSharedCourse() }

    /**
     * A media with its resolved URL and byte size. Every file is sized before any transfer so that
     * the space check sees the total.
     */
    private class MediaFile(val media: Media, val url: String, val size: Long)

    /**
     * A course already downloading is not downloaded twice: the running download gets tracker as
     * a father instead.
     */
    @Throws(IOException::class, NotEnoughSpaceException::class)
    override fun download(id: String, tracker: Tracker, sharedMode: Boolean) =
        downloadManager.runDownload(id, tracker, sharedModeCallback.takeIf { sharedMode }, notificationHandler, cancelled) {
            // Counts the course for the notification; each fetched element is counted below.
            notificationHandler.addCourse()
            // Element summaries from the backend. A failed call throws here, and runDownload
            // reports the course as failed.
            val summaries = backend.getCourseElements(id).executeToOutcome().getOrThrow()
            // Each element is fetched with Freshness.NOW and counted as it arrives. Any failure
            // aborts the whole course.
            val elements = summaries.map { summary ->
                courseElementRepository.getCourseElement(summary.collection.toEntity(), summary.id, id, Freshness.NOW).getOrThrow()
                    .also { notificationHandler.addCourseElement() }
            }
            // Corrections are requested for every Question element, with the last argument true,
            // before any file transfer. Their return value is not kept here.
            elements.filterIsInstance<Question>().forEach { questionAnswerRepository.getCorrection(it.id, id, it.questionType, true) }
            // Linked medias are fetched fresh by the id each element points to; elements without
            // one are skipped.
            val linkedMedias = elements.mapNotNull { it.linkedMedia }.map { courseElementRepository.getMedia(it, Freshness.NOW).getOrThrow() }
            // Media elements and linked medias are merged and deduplicated by id, so a media that
            // is both listed and linked downloads once. A media whose handler gives no URL is left
            // out, and every other one costs a headers request.
            val files = (elements.filterIsInstance<Media>() + linkedMedias).distinctBy { it.id }.mapNotNull { media ->
                mediaHandlerFactory.create(media.mediaType).getFullMediaUrl(media)?.let { MediaFile(media, it, sizeOf(it)) }
            }
            // A file whose size header was missing counts 0 here.
            val total = files.sumOf { it.size }
            // Example: files of 300 and 200 bytes give a total of 500. If 500 exceeds the usable
            // space of filesDirectory, NotEnoughSpaceException is thrown before any transfer.
            if (total > filesDirectory.usableSpace) throw NotEnoughSpaceException("$total bytes do not fit on the device")
            // Example: with files of 300 and 200 bytes, 500 is announced and the first file ends
            // its 300. If the second file then fails, remaining is still 200, and the finally
            // block ends those 200.
            notificationHandler.addLength(total, id)
            // Bytes not yet ended, lowered only after a file fully succeeds.
            var remaining = total
            try {
                // Files download in list order, one at a time. A cancellation or a failure skips
                // the rest.
                files.forEach {
                    download(id, it, tracker)
                    remaining -= it.size
                }
            } finally {
                // Bytes that will not arrive end here, before the handler hears of a failure.
                if (remaining > 0) notificationHandler.endLength(remaining, id)
            }
            // The course is written only after all files succeed, so storedCourse and the
            // DOWNLOADED state appear only for a completed download.
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    // Inserts or replaces the course row with its element summaries.
                    it.copyToRealmOrUpdate(RealmCourse(id, summaries.mapTo(RealmList()) { summary -> summary.toRealm() }))
                    val downloaded = elements.map { element -> element.id } + files.map { file -> file.media.id }
                    // Every course element row whose id is among the fetched elements or the
                    // downloaded medias is flagged as downloaded. All rows are loaded and then
                    // filtered in memory.
                    it.where(RealmCourseElement::class.java).findAll().filter { row -> row.id in downloaded }.forEach { row -> row.isDownloaded = true }
                }
            }
            // Runs outside the transaction, after the course row exists, and records each
            // element's linked media when it has one.
            elements.forEach { courseElementRepository.saveDependencies(it.id, setOfNotNull(it.linkedMedia)) }
        }

    /**
     * Runs only for a kept course, as a new top-level download with no father and no shared-mode
     * callback. Errors are logged, not thrown.
     */
    override fun refreshCourse(courseId: String) = refreshIfKept(getDownloadStatus(courseId), TAG) { download(courseId, Tracker(courseId), false) }

    override fun cancel(id: String) {
        // A course that is not running is ignored, so a cancel cannot linger in the cancelled set
        // and stop a later download.
        if (!downloadManager.isAlreadyDownloading(id)) return
        cancelled += id
        // Stops the file in flight. If no file is in flight, the flag is seen before the next file
        // starts.
        currentMedia[id]?.let(fileManager::cancelDownload)
    }

    override fun subscribeSharedModeCallback(id: String) = downloadManager.subscribe(id, sharedModeCallback)

    /**
     * A running download wins over a kept copy, so a course being refreshed reads as DOWNLOADING.
     */
    override fun getDownloadStatus(courseId: String): DownloadState = when {
        downloadManager.isAlreadyDownloading(courseId) -> DownloadState.DOWNLOADING
        storedCourse(courseId) != null -> DownloadState.DOWNLOADED
        else -> DownloadState.NOT_DOWNLOADED
    }

    /**
     * Removes a kept course and the files of its medias.
     */
    fun delete(courseId: String) {
        // A course that was never kept has no stored row, and then nothing is deleted.
        val elementIds = storedCourse(courseId)?.elements?.map { it.id } ?: return
        // Media ids are the element ids plus every media an element depends on. An element missing
        // from the cache throws here, before any file or row is removed.
        val mediaIds = elementIds + elementIds.flatMap { courseElementRepository.getCachedCourseElement(it).getOrThrow().dependentMedia }
        mediaIds.distinct().forEach { mediaId ->
            val media = courseElementRepository.getCachedCourseElement(mediaId).getOrThrow() as? Media ?: return@forEach
            fileManager.getOfflineMediaFile(media.id, media.extension)?.delete()
        }
        // The course row is removed last, so getDownloadStatus reads DOWNLOADED until the files
        // are gone.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.where(RealmCourse::class.java).equalTo("id", courseId).findAll().deleteAllFromRealm() }
        }
    }

    /**
     * Returns an unmanaged copy, so the result stays readable after use closes the Realm instance.
     */
    private fun storedCourse(courseId: String) = Realm.getDefaultInstance().use { realm ->
        realm.where(RealmCourse::class.java).equalTo("id", courseId).findFirst()?.let { realm.copyFromRealm(it) }
    }

    private fun sizeOf(url: String): Long {
        // A headers-only request. A non-success status throws IOException, which fails the course
        // before any transfer.
        val response = backend.getMediaHeaders(url).execute()
        if (!response.isSuccessful) throw IOException("No media at $url")
        // Without Content-Length the size is 0; a non-numeric value throws NumberFormatException.
        return response.headers()["Content-Length"]?.toLong() ?: 0L
    }

    /**
     * Waits for one media's file; a cancelled course stops here.
     */
    private fun download(courseId: String, file: MediaFile, tracker: Tracker) {
        // A cancel that landed between files stops the course here, before the next transfer
        // starts.
        if (courseId in cancelled) throw CancellationException()
        // The latch makes this thread wait for exactly one of finished, error or cancel. Its
        // countDown and await also make the writes to failure and wasCancelled visible before they
        // are read.
        val done = CountDownLatch(1)
        var failure: Exception? = null
        var wasCancelled = false
        // Set before the transfer starts, so a cancel() in this window can reach it.
        currentMedia[courseId] = file.media.id
        fileManager.downloadMedia(file.media, file.url, object : DownloadCallback {
            override fun started(id: String) = Unit
            override fun finished(id: String) = done.countDown()
            override fun error(e: Exception?, id: String) {
                // An error with no exception still fails the course, with an IOException that
                // names the media.
                failure = e ?: IOException("Download of $id failed")
                done.countDown()
            }
            override fun cancel(id: String) {
                wasCancelled = true
                done.countDown()
            }
        }, tracker)
        // Blocks the downloading thread, with no timeout, until a callback fires.
        done.await()
        currentMedia.remove(courseId)
        // Cancellation is checked before failure, so a file that errored after the course was
        // cancelled ends the course as cancelled rather than failed.
        if (wasCancelled || courseId in cancelled) throw CancellationException()
        failure?.let { throw it }
        // Only a fully downloaded file ends its bytes; the caller then lowers remaining.
        notificationHandler.endLength(file.size, courseId)
    }

    private companion object {
        /**
         * Log tag for errors swallowed by refreshCourse.
         */
        const val TAG = "CourseDownloader"
    }
}

/**
 * Runs one download registered with this manager under id, unless one for id already runs (it then
 * gets tracker as a father): ends finished, cancelled, or failed, the handler hearing of the error
 * first so that no shared sync counts the download as done.
 */
internal inline fun DownloadManager.runDownload(
    id: String,
    tracker: Tracker,
    callback: DownloadCallback?,
    notificationHandler: GlobalDownloadNotificationHandler,
    cancelled: MutableSet<String>,
    download: () -> Unit,
) {
    // A second request for a running id returns at once, without waiting for the first to finish.
    if (isAlreadyDownloading(id, tracker)) return
    // Registered before the work starts, so isAlreadyDownloading and cancel see the download while
    // it runs.
    startDownload(id, tracker, callback)
    try {
        download()
        // Reached only when the work returned normally.
        hasFinished(id)
    } catch (e: CancellationException) {
        // CancellationException is itself an Exception, so this catch must stay above the general
        // one. A cancel reaches neither the handler nor the caller, so a course cancelled inside a
        // program returns to the program's loop, which then checks its own cancelled set.
        hasBeenCancelled(id)
    } catch (e: Exception) {
        notificationHandler.error()
        hasFailed(id, e)
        // Rethrown so that a caller, such as a program downloading this course, fails too.
        throw e
    } finally {
        // Cleared on every outcome after the start, so the id can be downloaded again. An early
        // return above leaves the flag untouched.
        cancelled -= id
    }
}

/**
 * Downloads again what is kept offline; a failure is only logged.
 */
internal inline fun refreshIfKept(state: DownloadState, tag: String, download: () -> Unit) {
    // Only a kept download is refreshed; one that is running or was never kept is left alone.
    if (state != DownloadState.DOWNLOADED) return
    try {
        download()
    } catch (e: Exception) {
        // Every exception from the download, including NotEnoughSpaceException and IOException, is
        // logged and swallowed.
        Logger.e(tag, e)
    }
}

/**
 * Runs onEnd when the download it is subscribed to ends, however it ends.
 */
internal class EndCallback(private val onEnd: () -> Unit) : DownloadCallback {
    /**
     * started is ignored; each of the three outcomes runs onEnd once.
     */
    override fun started(id: String) = Unit
    override fun error(e: Exception?, id: String) = onEnd()
    override fun finished(id: String) = onEnd()
    override fun cancel(id: String) = onEnd()
}
