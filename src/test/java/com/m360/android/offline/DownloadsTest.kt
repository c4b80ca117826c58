/*
 * Tests the offline download center, its global notification handler and the download manager's
 * registry against the fake backend. setUp seeds course c1 with a sheet s1 linking PDF m1, an
 * image m2 served through a proxy url, and a true/false question q1 with its correction, plus
 * program p1 holding c1. m1 and m2 are given 300 and 200 byte files. downloadCourse returns only
 * once its download has ended, so tests that act mid-download start their own thread or slow the
 * backend with mediaFileDelayMs. Notification id 1 carries progress and outcome, and id 2 the
 * debug download log.
 */
package com.m360.android.offline

import android.app.Notification
import android.app.NotificationManager
import com.m360.android.BackendTest
import com.m360.android.app
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.course.data.api.entity.ApiElementCollection
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.ApiSheet
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.debug.data.PreferencesDebugRepository
import com.m360.android.core.offline.core.entity.DownloadState
import com.m360.android.core.program.core.entity.Module
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.utils.exception.CannotBeDeletedException
import com.m360.android.graph
import com.m360.android.offline.download.downloaders.Tracker
import com.m360.android.offline.download.utils.DownloadCallback
import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.AnswerEntity.Content
import com.m360.mobile.util.getOrThrow
import io.realm.Realm
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 39 to 41: offline downloads, their notifications and the download registry. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest : BackendTest() {
    /**
     * A getter, so each read takes the shadow of the current NotificationManager, including after
     * cancelAll.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!)

    @Before
    fun setUp() {
        backend.courseElements["c1"] = listOf(
            ApiElementSummary("s1", collection = ApiElementCollection.SHEETS),
            ApiElementSummary("m2", collection = ApiElementCollection.MEDIAS),
            ApiElementSummary("q1", collection = ApiElementCollection.QUESTIONS),
        )
        backend.questions["q1"] = ApiQuestion("q1", questionType = ApiQuestionType.TRUE_FALSE)
        backend.questionCorrections["q1"] = ApiCorrection(booleanCorrection = true)
        backend.sheets["s1"] = ApiSheet("s1", name = "Intro", linkedMedia = "m1")
        backend.medias["m1"] = ApiMedia("m1", company = "c1", mediaType = ApiMedia360Type.PDF, extension = "pdf")
        backend.medias["m2"] = ApiMedia("m2", company = "c1", mediaType = ApiMedia360Type.IMAGE, extension = "png", url = "medias/proxy/c1/m2")
        backend.mediaFiles["m1"] = ByteArray(300)
        backend.mediaFiles["m2"] = ByteArray(200)
        backend.programs["p1"] = Program("p1", "a", modules = listOf(Module("c1")))
    }

    private fun lastNotification(id: Int = 1): Notification = notifications.getNotification(id)

    /**
     * Title and text of a notification, the text read as a char sequence and turned into a String.
     */
    private val Notification.texts get() = listOf(extras.getString(Notification.EXTRA_TITLE), extras.getCharSequence(Notification.EXTRA_TEXT).toString())

    @Test
    fun `job 39 - a course and a program are kept for offline play, then deleted`() {
        val center = graph.downloadCenter

        // Downloading p1 also downloads its module course c1 and marks the program offline for u1.
        center.downloadProgram("p1", Tracker("p1"), false)
        assertEquals(DownloadState.DOWNLOADED, center.getProgramDownloadStatus("p1"))
        assertTrue(graph.programRepository.isOffline("p1", "u1"))
        // An attempt in p1 can be started in offline play mode.
        assertEquals("p1", runBlocking { graph.playerAttemptRepository(playOffline = true).start("p1", "c1", "u1").getOrThrow() }.programId)
        center.deleteProgram("p1")
        // Deleting the program also clears c1's status and removes the files kept under
        // filesDir/offline.
        assertEquals(listOf(DownloadState.NOT_DOWNLOADED, DownloadState.NOT_DOWNLOADED), listOf(center.getProgramDownloadStatus("p1"), center.getCourseDownloadStatus("c1")))
        assertFalse(app.filesDir.resolve("offline/m1.pdf").exists())
        // A second delete of a program no longer kept offline throws CannotBeDeletedException with
        // this message.
        try {
            center.deleteProgram("p1")
            throw AssertionError("CannotBeDeletedException expected")
        } catch (e: CannotBeDeletedException) {
            assertEquals("Program p1 is not kept offline", e.message)
        }

        center.downloadCourse("c1", Tracker("c1"), false)

        assertEquals(DownloadState.DOWNLOADED, center.getCourseDownloadStatus("c1"))
        // Files are stored under offline/ as id.extension, with the byte lengths served by the
        // backend.
        assertEquals(listOf(300L, 200L), listOf("m1.pdf", "m2.png").map { app.filesDir.resolve("offline/$it").length() })
        val sheet = graph.courseElementRepository.getCachedCourseElement("s1").getOrThrow()
        // The sheet's dependentMedia comes from its linked media m1.
        assertEquals(listOf(true, listOf("m1")), listOf(sheet.isDownloaded, sheet.dependentMedia))
        assertEquals(listOf("Downloading", "Download complete"), lastNotification().texts)
        // With the backend closed, the attempt and the answer below must come from the store
        // alone, the elements in course order s1, m2, q1.
        backend.close()
        val attempt = runBlocking { graph.playerAttemptRepository(playOffline = true).start(null, "c1", "u1").getOrThrow() }
        assertEquals(listOf("s1", "m2", "q1"), attempt.elements.map { it.id })
        // The answer true matches the stored boolean correction, so success is true, and the
        // stored answer is also marked sent.
        runBlocking { graph.questionsRepository(playOffline = true).sendAnswer(attempt, AnswerEntity("q1", Content.TrueFalse(true))).getOrThrow() }
        // createId builds the row id of a collected answer from the attempt id and the question
        // id.
        val answer = Realm.getDefaultInstance().where(RealmCollectedAnswer::class.java).equalTo("id", RealmCollectedAnswer.createId(attempt.id, "q1")).findFirst()!!
        assertEquals(listOf(true, true), listOf(answer.isSent, answer.success))
    }

    @Test
    fun `a failed download is told and keeps nothing, and shared syncs count down as downloads end`() {
        val center = graph.downloadCenter
        // Each media file now takes 300 ms. The thread waits for m2's proxied request and then
        // removes m1's file, so m1's file request fails and downloadCourse throws.
        backend.mediaFileDelayMs = 300
        Thread {
            while (backend.requests.none { it.startsWith("GET /api/medias/proxy/c1/m2") }) Thread.sleep(5)
            backend.mediaFiles.remove("m1")
        }.start()
        // One shared course sync is announced, and the closing notification below depends on this
        // download ending it.
        center.beginCourseSharedModeSync(1)

        try {
            center.downloadCourse("c1", Tracker("c1"), true)
            throw AssertionError("IOException expected")
        } catch (e: IOException) {
            // A failed download keeps nothing: c1 is back to NOT_DOWNLOADED.
            assertEquals(DownloadState.NOT_DOWNLOADED, center.getCourseDownloadStatus("c1"))
        }
        assertEquals(listOf("Download complete", "Some downloads failed."), lastNotification().texts)

        backend.mediaFiles["m1"] = ByteArray(1)
        backend.mediaFileDelayMs = 0
        // The program shared count is zero, so only the course count has to reach zero for the up
        // to date text.
        center.beginCourseSharedModeSync(1)
        center.beginProgramSharedModeSync(0)
        center.downloadCourse("c1", Tracker("c1"), true)
        assertEquals(listOf("Download complete", "Your offline modules are up to date."), lastNotification().texts)
    }

    @Test
    fun `a cancelled download ends cancelled and keeps nothing`() {
        val center = graph.downloadCenter
        val callback = Recorder()
        // A one-second delay per file keeps the download running while the test subscribes and
        // cancels.
        backend.mediaFileDelayMs = 1_000
        val download = Thread { center.downloadCourse("c1", Tracker("c1"), false) }.apply { start() }
        // Waits until a proxied media request has been recorded, so the download is known to be in
        // progress.
        while (backend.requests.none { it.startsWith("GET /api/medias/proxy") }) Thread.sleep(10)
        // Subscribing after the start means the recorder sees only the cancel, not started.
        center.subscribe("c1", callback)
        assertEquals(DownloadState.DOWNLOADING, center.getCourseDownloadStatus("c1"))

        center.cancelCourseDownload("c1")
        // join waits for the download thread to unwind after the cancel.
        download.join()

        assertEquals(listOf("cancel c1"), callback.events)
        assertEquals(DownloadState.NOT_DOWNLOADED, center.getCourseDownloadStatus("c1"))
        assertEquals(listOf("Downloading", "Download complete"), lastNotification().texts)

        backend.mediaFileDelayMs = 0
        // A cancel with no download running does not stop the next download from completing.
        center.cancelCourseDownload("c1")
        center.downloadCourse("c1", Tracker("c1"), false)
        assertEquals(DownloadState.DOWNLOADED, center.getCourseDownloadStatus("c1"))
    }

    @Test
    fun `job 40 - progress adds up every download, scaled to fit an int, and tells how downloads end`() {
        val handler = graph.globalDownloadNotificationHandler
        handler.addProgram()
        handler.addCourse()
        handler.addCourseElement()
        handler.addCourseElement()
        // 5,000,000,000 bytes exceeds Int.MAX_VALUE (2,147,483,647), so the progress max is
        // reported scaled down tenfold, as 500,000,000.
        handler.addLength(5_000_000_000L, "c1")

        val progress = lastNotification()
        assertEquals(listOf("Downloading", "1 program, 1 course, 2 elements"), progress.texts)
        assertEquals(listOf(500_000_000, 0), listOf(progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX), progress.extras.getInt(Notification.EXTRA_PROGRESS)))

        // Ending all registered bytes completes the notification; adding a course afterwards
        // leaves that text unchanged.
        handler.endLength(5_000_000_000L, "c1")
        assertEquals(listOf("Downloading", "Download complete"), lastNotification().texts)
        handler.addCourse()
        assertEquals(listOf("Downloading", "Download complete"), lastNotification().texts)

        // With one shared course and one shared program pending, nothing is posted until both have
        // ended, and then the up to date text is posted.
        handler.addSharedCourses(1)
        handler.addSharedProgram(1)
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        handler.endSharedCourse()
        assertTrue(notifications.allNotifications.isEmpty())
        handler.endSharedProgram()
        assertEquals(listOf("Download complete", "Your offline modules are up to date."), lastNotification().texts)

        // After an error, ending the only shared course posts nothing.
        handler.addSharedCourses(1)
        handler.error()
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        handler.endSharedCourse()
        assertTrue(notifications.allNotifications.isEmpty())

        // An error told while bytes are still registered is kept once they end.
        handler.addCourse()
        // The error is told while 100 bytes for c2 are still registered; once they end, the failed
        // outcome is posted.
        handler.addLength(100, "c2")
        handler.error()
        handler.endLength(100, "c2")
        assertEquals(listOf("Download complete", "Some downloads failed."), lastNotification().texts)
    }

    /**
     * Records each callback as event and id, in order, so tests compare whole sequences.
     */
    private class Recorder : DownloadCallback {
        val events = mutableListOf<String>()
        override fun started(id: String) { events += "started $id" }
        override fun error(e: Exception?, id: String) { events += "error $id" }
        override fun finished(id: String) { events += "finished $id" }
        override fun cancel(id: String) { events += "cancel $id" }
    }

    @Test
    fun `job 41 - the registry tracks running downloads and tells their subscribers once`() {
        val manager = graph.downloadManager
        val callback = Recorder()
        val tracker = Tracker("c1")
        val program = Tracker("p1")

        // Registering c1 tells the callback started at once.
        manager.startDownload("c1", tracker, callback)
        // Asking with father tracker p1 adds p1 to c1's tracker, as its toString shows; a null
        // father still finds c1 running.
        assertTrue(manager.isAlreadyDownloading("c1", program))
        assertTrue(manager.isAlreadyDownloading("c1", null))
        assertFalse(manager.isAlreadyDownloading("c2", program))
        assertEquals("Tracker(c1, fathers=[p1])", tracker.toString())
        // The second hasFinished for c1 adds no event, so subscribers are told once.
        manager.hasFinished("c1")
        manager.hasFinished("c1")
        assertFalse(manager.isAlreadyDownloading("c1"))

        manager.startDownload("c2", Tracker("c2"), callback)
        manager.hasFailed("c2", IOException())
        manager.startDownload("c3", Tracker("c3"), callback)
        // The same recorder is subscribed a second time to c3, so the cancel reaches it twice.
        manager.subscribe("c3", callback)
        manager.hasBeenCancelled("c3")
        assertEquals(listOf("started c1", "finished c1", "started c2", "error c2", "started c3", "cancel c3", "cancel c3"), callback.events)

        // The debug log notification id 2 is absent until KEY_DOWNLOAD_LOG is true in the "app"
        // preferences. After that, each startDownload writes a big-text line with the id and its
        // tracker.
        assertNull(notifications.getNotification(2))
        app.getSharedPreferences("app", 0).edit().putBoolean(PreferencesDebugRepository.KEY_DOWNLOAD_LOG, true).commit()
        manager.startDownload("c4", Tracker("c4"), callback)
        assertTrue("c4 : Tracker(c4, fathers=[])" in lastNotification(2).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
    }
}
