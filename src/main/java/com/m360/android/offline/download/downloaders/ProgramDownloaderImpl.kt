/*
 * Downloads a program by downloading its courses in order through CourseDownloaderImpl, inside the
 * same runDownload wrapper. The program is marked offline in the program repository only after
 * every course has succeeded. Cancelling flags the program and cancels each of its courses.
 * Deleting unmarks the program and removes each course's files and row. Its kept state comes from
 * the program repository.
 */
package com.m360.android.offline.download.downloaders

import com.m360.android.core.offline.core.entity.DownloadState
import com.m360.android.core.program.data.CachedProgramRepository
import com.m360.android.core.utils.Freshness
import com.m360.android.core.utils.exception.CannotBeDeletedException
import com.m360.android.offline.download.GlobalDownloadNotificationHandler
import com.m360.android.offline.download.downloadManager.DownloadManager
import com.m360.android.offline.download.utils.NotEnoughSpaceException
import com.m360.mobile.util.getOrNull
import com.m360.mobile.util.getOrThrow
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException

/**
 * Keeps a program for offline play: the program, fetched fresh, then each of its courses, each
 * course download tracked as a child of the program's. The program is kept offline once all its
 * courses are.
 */
class ProgramDownloaderImpl(
    private val programRepository: CachedProgramRepository,
    private val courseDownloader: CourseDownloaderImpl,
    private val downloadManager: DownloadManager,
    private val notificationHandler: GlobalDownloadNotificationHandler,
) : ProgramDownloader {
    /**
     * Ids of programs whose cancel was requested. The set is checked before each course and once
     * after the last, and runDownload clears it.
     */
    private val cancelled: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val sharedModeCallback = EndCallback { notificationHandler.endSharedProgram() }

    @Throws(NotEnoughSpaceException::class, IOException::class)
    override fun download(id: String, tracker: Tracker, sharedMode: Boolean) =
        downloadManager.runDownload(id, tracker, sharedModeCallback.takeIf { sharedMode }, notificationHandler, cancelled) {
            // Counted once per program; each course counts itself as well.
            notificationHandler.addProgram()
            // The program is fetched fresh, and a failed fetch throws and fails the program.
            courses(id, Freshness.NOW).forEach { courseId ->
                if (id in cancelled) throw CancellationException()
                // Each course gets its own tracker with the program's tracker as father, and never
                // runs in shared mode, so only the program's shared callback counts. A failed
                // course throws and fails the program, while a cancelled course returns normally.
                courseDownloader.download(courseId, Tracker(courseId).apply { addFatherTracker(tracker) }, false)
            }
            // Catches a cancel that arrived during the last course, so the program is not marked
            // offline.
            if (id in cancelled) throw CancellationException()
            programRepository.setOffline(id, true)
        }

    /**
     * Only a kept program is refreshed, as a new top-level download without shared mode; errors
     * are logged.
     */
    override fun refreshProgram(programId: String) = refreshIfKept(getDownloadStatus(programId), TAG) { download(programId, Tracker(programId), false) }

    /**
     * A program can be deleted only when it is kept offline and not downloading.
     */
    @Throws(CannotBeDeletedException::class)
    override fun delete(id: String) {
        // A program that is still downloading reads DOWNLOADING, so it cannot be deleted either.
        if (getDownloadStatus(id) != DownloadState.DOWNLOADED) throw CannotBeDeletedException("Program $id is not kept offline")
        // Unmarked first, so the program reads as not kept even if a course delete below throws.
        programRepository.setOffline(id, false)
        // Any cached program is accepted here, unlike the fresh fetch a download makes.
        courses(id, Freshness.ANY).forEach(courseDownloader::delete)
    }

    override fun cancel(id: String) {
        if (!downloadManager.isAlreadyDownloading(id)) return
        cancelled += id
        // Every course of the program is cancelled, and courseDownloader.cancel ignores courses
        // that are not running. A program that cannot be read only gets the flag.
        programRepository.getProgram(id, Freshness.ANY).getOrNull()?.modules?.mapNotNull { it.course }?.forEach(courseDownloader::cancel)
    }

    override fun subscribeSharedModeCallback(id: String) = downloadManager.subscribe(id, sharedModeCallback)

    /**
     * A running download wins; otherwise the repository's offline state for the program decides.
     */
    override fun getDownloadStatus(programId: String): DownloadState =
        if (downloadManager.isAlreadyDownloading(programId)) DownloadState.DOWNLOADING else programRepository.getOfflineState(programId, "")

    /**
     * Modules without a course are skipped, and a failed program read throws.
     */
    private fun courses(programId: String, freshness: org.joda.time.Duration) =
        programRepository.getProgram(programId, freshness).getOrThrow().modules.mapNotNull { it.course }

    private companion object {
        const val TAG = "ProgramDownloader"
    }
}
