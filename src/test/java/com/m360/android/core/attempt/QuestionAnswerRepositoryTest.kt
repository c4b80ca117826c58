/*
 * Checks the question answer repository and its helpers against a local backend. It covers
 * corrections fetched per question or per poll and then cached, offline attachment ids swapped for
 * uploaded ones, and the messages for attempt errors. Corrections are set up in
 * backend.questionCorrections or backend.pollCorrections, and backend.requests shows which
 * endpoints were called.
 */
package com.m360.android.core.attempt

import com.m360.android.BackendTest
import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.attempt.core.entity.AttemptError
import com.m360.android.core.attempt.core.entity.answer.OpenCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.ApiQuestionResponse
import com.m360.android.core.attempt.data.api.entity.answer.ApiAttachment
import com.m360.android.core.attempt.data.api.entity.answer.ApiOpenCollectedAnswer
import com.m360.android.core.attempt.data.realm.mapper.ModelToRealmAttachmentMapper
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.courseelement.data.api.entity.correction.ApiLinkerCorrectionItem
import com.m360.android.core.courseelement.data.api.entity.correction.ApiOrderCorrectionItem
import com.m360.android.core.network.createMoshi
import com.m360.android.graph
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 5 to 7: corrections, attachments and attempt error messages. */
@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class QuestionAnswerRepositoryTest : BackendTest() {
    /**
     * A getter, so each use reads the graph of the current test's app.
     */
    private val repository get() = graph.questionAnswerRepository

    @Test
    fun `job 5 - a question's correction is fetched, stored with the given success, then served from the cache`() {
        backend.questionCorrections["q1"] = ApiCorrection(mcCorrection = listOf(1, 2))

        // This overload takes the success flag from the caller and stores it with the correction.
        val correction = repository.getCorrection("q1", null, "c1", success = true, forceRefresh = true)!!

        assertEquals(listOf(1, 2), correction.mcCorrection)
        assertEquals(true, correction.success)
        // Emptying the backend's corrections and counting requests shows the next read comes from
        // the store, not from the server.
        backend.questionCorrections.clear()
        val requests = backend.requests.size
        assertEquals(listOf(1, 2), repository.getCorrection("q1", null, "c1", success = true, forceRefresh = false)!!.mcCorrection)
        assertEquals(requests, backend.requests.size)
    }

    @Test
    fun `linker and order items read back as written, polls use the poll endpoint, and no id or no correction gives null`() {
        // A list mixing order items and linker items must survive a round trip through the app's
        // Moshi setup, each item keeping its kind.
        val items = ApiCorrection(linkerOrOrderCorrection = listOf(ApiOrderCorrectionItem("Volga", 1), ApiLinkerCorrectionItem(0)))
        val adapter = createMoshi().adapter(ApiCorrection::class.java)
        assertEquals(items.linkerOrOrderCorrection, adapter.fromJson(adapter.toJson(items))!!.linkerOrOrderCorrection)

        backend.pollCorrections["p1"] = ApiCorrection(success = false, mcCorrection = listOf(0))

        // For a poll type the correction comes from the polls endpoint, and success is the
        // server's value, false.
        val correction = repository.getCorrection("p1", "c1", ApiQuestionType.POLL_MC, forceRefresh = true)!!

        assertEquals(false, correction.success)
        assertTrue("GET /api/polls/p1/correction?course=c1" in backend.requests)
        // A null question id gives null.
        assertNull(repository.getCorrection(null, null, "c1", success = true, forceRefresh = true))
        // When the backend has no correction for a question the result is null, though the request
        // to the questions endpoint is still made.
        assertNull(repository.getCorrection("q2", "c1", ApiQuestionType.TRUE_FALSE, forceRefresh = true))
        assertTrue("GET /api/questions/q2/correction?course=c1" in backend.requests)
    }

    @Test
    fun `job 6 - an offline attachment id is swapped for the uploaded one`() {
        // An attachment that still has an offline id and a local path, as before its upload.
        val media = ApiAttachment("offline_x", "/t/a.mp4")
        backend.attempts["a1"] = ApiAttempt(
            id = "a1", course = "c1", author = "u1",
            responses = listOf(ApiQuestionResponse("q1", collectedAnswer = ApiOpenCollectedAnswer("hi", listOf(media)), questionType = ApiQuestionType.OPEN)),
        )
        val answer = graph.attemptRepository.getAttempt("a1", forceRefresh = true)!!.responses.single().collectedAnswer as OpenCollectedAnswer
        // The answer keeps the offline id, and its media counts as not uploaded.
        assertEquals(listOf("offline_x"), answer.mediasIds)
        assertFalse(answer.medias.single().isUploaded)

        // Swapping offline_x for the uploaded id m9 returns the attachment with the new id, the
        // name a.mp4 taken from the path, and the file.
        assertEquals(Attachment("m9", "a.mp4", File("/t/a.mp4")), repository.updateAndGetAttachment("offline_x", "m9"))
        // After the swap offline_x is no longer found, so a second swap gives null.
        assertNull(repository.updateAndGetAttachment("offline_x", "m10"))
    }

    @Test
    fun `attachment helpers`() {
        val offline = Attachment.createOfflineAttachment(File("/t/a.mp4"))
        // An offline attachment gets a generated id with the offline prefix and takes its display
        // name from the file name.
        assertTrue(offline.mediaId.startsWith(Attachment.OFFLINE_ID_PREFIX))
        assertEquals("a.mp4", offline.displayName)
        assertFalse(offline.isUploaded)
        // Without a file, create also uses the media id as the display name, and the attachment
        // counts as uploaded.
        assertEquals(Attachment("m1", "m1", null), Attachment.create(null, "m1"))
        assertTrue(Attachment.create(null, "m1").isUploaded)
        assertFalse(Attachment("", null).isUploaded)
        // The Realm mapper keeps the media id and stores the file as its absolute path.
        val realm = ModelToRealmAttachmentMapper().map(Attachment("m1", null, File("/t/b.pdf")))
        assertEquals("m1", realm.mediaId)
        assertEquals("/t/b.pdf", realm.fileAbsolutePath)
    }

    @Test
    fun `job 7 - an attempt error gives its message, an unknown one the generic message`() {
        val mapper = graph.attemptErrorMessageMapper

        // Each known error has its own text.
        assertEquals("The time allowed for this attempt is over.", mapper.getMessage(AttemptError.MAX_DURATION_REACHED))
        assertEquals("This attempt is in progress on another device.", mapper.getMessage(AttemptError.ATTEMPT_IN_PROGRESS_ELSEWHERE))
        // A missing error and UNKNOWN_ERROR both fall back to the generic message.
        assertEquals("An error occurred.", mapper.getMessage(null))
        assertEquals("An error occurred.", mapper.getMessage(AttemptError.UNKNOWN_ERROR))
    }
}
