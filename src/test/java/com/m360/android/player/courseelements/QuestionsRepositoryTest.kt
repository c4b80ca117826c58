/*
 * Drives the questions repository from the dependency graph against the fake backend and the
 * default Realm, both online and offline. setUp seeds three backend questions with their server
 * corrections and stores a local course c1 that lists only q1. Each test starts an attempt through
 * the player attempt repository, sends or saves answers, and reads back the RealmCollectedAnswer
 * row keyed by attempt id and element id. Online sends are graded by the backend. Offline sends
 * are graded locally against a correction cached with saveCorrection. Failures come back as
 * Either.Second rather than being thrown.
 */
package com.m360.android.player.courseelements

import com.m360.android.BackendTest
import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.course.data.api.entity.ApiElementCollection
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.m360.android.core.course.data.realm.entity.RealmCourse
import com.m360.android.core.course.data.realm.entity.RealmElementSummary
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.courseelement.data.api.entity.correction.ApiGap
import com.m360.android.core.courseelement.data.api.entity.correction.ApiOrderCorrectionItem
import com.m360.android.graph
import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.AnswerEntity.Content
import com.m360.android.player.courseelements.core.entity.CorrectionEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.PreviousAnswerMissingException
import com.m360.mobile.util.Either
import com.m360.mobile.util.getOrThrow
import io.realm.Realm
import io.realm.RealmList
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 23 to 26: answering questions online and offline, drafts and corrections. */
@RunWith(RobolectricTestRunner::class)
class QuestionsRepositoryTest : BackendTest() {

    @Before
    fun setUp() {
        // Attempts and statuses are looked up for "u1", the same user id that start is given.
        backend.currentUserId = "u1"
        backend.courseElements["c1"] = listOf("q0", "q1", "q2").map { ApiElementSummary(it, collection = ApiElementCollection.QUESTIONS) }
        backend.questions["q0"] = ApiQuestion("q0", questionType = ApiQuestionType.GAP)
        backend.questions["q1"] = ApiQuestion("q1", questionType = ApiQuestionType.TRUE_FALSE)
        // Gap 0's main text is "Paris" with "paris city" as an alternative. The returned
        // correction merges the two into one list.
        backend.questionCorrections["q0"] = ApiCorrection(gapsCorrection = listOf(ApiGap("Paris", listOf("paris city"))))
        backend.questionCorrections["q1"] = ApiCorrection(booleanCorrection = true, correctionText = "Yes")
        backend.questions["q2"] = ApiQuestion("q2", questionType = ApiQuestionType.ORDER)
        // Volga carries 1 and Rhine carries 0, so the right order answer is [1, 0].
        backend.questionCorrections["q2"] = ApiCorrection(linkerOrOrderCorrection = listOf(ApiOrderCorrectionItem("Volga", 1), ApiOrderCorrectionItem("Rhine", 0)))
        // The local course lists only q1, while the backend course lists q0, q1 and q2.
        Realm.getDefaultInstance().executeTransaction {
            it.copyToRealmOrUpdate(RealmCourse("c1", RealmList<RealmElementSummary>().apply { add(RealmElementSummary("q1", "questions")) }))
        }
    }

    /**
     * Starts an attempt on course c1 for u1 with no program, throwing if the repository returns a
     * failure.
     */
    private fun attempt(playOffline: Boolean) = runBlocking { graph.playerAttemptRepository(playOffline).start(null, "c1", "u1").getOrThrow() }

    /**
     * Finds the stored answer by the composite id from createId, or null when nothing was written.
     */
    private fun storedAnswer(attempt: AttemptEntity, elementId: String) = Realm.getDefaultInstance()
        .where(RealmCollectedAnswer::class.java).equalTo("id", RealmCollectedAnswer.createId(attempt.id, elementId)).findFirst()

    @Test
    fun `job 23 - an answer sent online is graded by the server and stored as sent`() = runBlocking {
        val questions = graph.questionsRepository(playOffline = false)
        val attempt = attempt(playOffline = false)

        // q1 is sent before q0, which the backend lists first, and is refused with
        // PreviousAnswerMissingException. The failed send leaves no local row.
        assertTrue((questions.sendAnswer(attempt, AnswerEntity("q1", Content.TrueFalse(true))) as Either.Second).value is PreviousAnswerMissingException)
        assertNull(storedAnswer(attempt, "q1"))

        // " PARIS city" is matched against "paris city", and the server grades it true.
        val gaps = questions.sendAnswer(attempt, AnswerEntity("q0", Content.FillTheGaps(listOf(" PARIS city")))).getOrThrow()
        // The grade comes from the server (true) with no correction text, and the gap's main text
        // and alternative come back as one list: ["Paris", "paris city"].
        assertEquals(CorrectionEntity.FillTheGaps("q0", true, null, listOf(CorrectionEntity.FillTheGaps.GapCorrection(listOf("Paris", "paris city")))), gaps)
        // False against booleanCorrection true is graded false and carries the correction text
        // "Yes".
        assertEquals(CorrectionEntity.TrueFalse("q1", false, "Yes", true), questions.sendAnswer(attempt, AnswerEntity("q1", Content.TrueFalse(false))).getOrThrow())
        // The local row is marked sent and keeps the server's grade.
        assertEquals(listOf(true, false), storedAnswer(attempt, "q1")!!.run { listOf(isSent, success) })
        // The backend attempt records the same failed grade on its latest response.
        assertEquals(false, backend.attempts.getValue(attempt.id).responses.last().success)
        val order = CorrectionEntity.Order("q2", true, null, listOf(CorrectionEntity.Order.Item("Volga", 1), CorrectionEntity.Order.Item("Rhine", 0)))
        // [1, 0] matches Volga 1 and Rhine 0, so the order answer is graded true.
        assertEquals(order, questions.sendAnswer(attempt, AnswerEntity("q2", Content.Order(listOf(1, 0)))).getOrThrow())

        backend.close()
        // Once the backend is closed, an online send fails with IOException.
        assertTrue((questions.sendAnswer(attempt, AnswerEntity("q1", Content.TrueFalse(true))) as Either.Second).value is IOException)
    }

    @Test
    fun `job 24 - an answer sent offline is graded against the stored correction and linked to the attempt`() = runBlocking {
        val questions = graph.questionsRepository(playOffline = true)
        val attempt = attempt(playOffline = true)

        // Offline, with no cached correction for q1, the send fails and stores nothing.
        assertTrue(questions.sendAnswer(attempt, AnswerEntity("q1", Content.MultipleChoices(listOf(2, 1)))) is Either.Second)
        assertNull(storedAnswer(attempt, "q1"))

        val correction = CorrectionEntity.MultipleChoices("q1", null, null, listOf(1, 2))
        // Caching the correction is what lets the offline send be graded: [2, 1] against [1, 2] is
        // right.
        questions.saveCorrection(correction)
        // The send returns the cached correction unchanged, with isCorrect still null. The grade
        // lands on the stored row instead.
        assertEquals(correction, questions.sendAnswer(attempt, AnswerEntity("q1", Content.MultipleChoices(listOf(2, 1)))).getOrThrow())
        assertEquals(listOf(true, true), storedAnswer(attempt, "q1")!!.run { listOf(isSent, success) })
        // An offline answer is also added to the attempt's collectedAnswers list.
        val linked = Realm.getDefaultInstance().where(RealmAttempt::class.java).equalTo("id", attempt.id).findFirst()!!.collectedAnswers!!
        assertEquals(listOf("q1"), linked.map { it.questionId })

        // p1 is answered as a poll against a manual correction, so it is stored as sent with a
        // null grade.
        questions.saveCorrection(CorrectionEntity.ManuallyCorrected("p1", null, null))
        questions.sendAnswer(attempt, AnswerEntity("p1", Content.MultipleChoices(listOf(0)), isPoll = true)).getOrThrow()
        assertEquals(listOf(true, null), storedAnswer(attempt, "p1")!!.run { listOf(isSent, success) })
    }

    @Test
    fun `job 25 - every answer kind saved as a draft reads back`() = runBlocking {
        val questions = graph.questionsRepository(playOffline = true)
        val attempt = attempt(playOffline = true)
        // One draft per content kind, except FillTheGaps and Other, which are checked separately
        // below. e2 is a poll.
        val answers = listOf(
            AnswerEntity("e1", Content.TrueFalse(true)),
            AnswerEntity("e2", Content.MultipleChoices(listOf(0, 2)), isPoll = true),
            AnswerEntity("e3", Content.Order(listOf(2, 0, 1))),
            AnswerEntity("e4", Content.Linker(listOf(1, 0))),
            AnswerEntity("e5", Content.Area(Content.Area.Point(0.5f, 0.25f))),
            AnswerEntity("e6", Content.VideoPitch("m1", "/t/pitch.mp4")),
            AnswerEntity("e7", Content.Screencast("m2", null)),
            AnswerEntity("e8", Content.Open("hi", listOf(Attachment("m3", "a.pdf", File("/t/a.pdf"))))),
        )

        answers.forEach { questions.saveAnswer(attempt, it).getOrThrow() }

        // Every draft reads back equal to what was saved, including isPoll, the paths and the
        // attachment.
        assertEquals(answers, answers.map { questions.getUserAnswer(attempt, it.courseElementId).getOrThrow() })
        // A poll's id goes in pollId, and questionId stays null.
        assertEquals(listOf(null, "e2"), storedAnswer(attempt, "e2")!!.run { listOf(questionId, pollId) })
        // A blank gap " " reads back as null, like the null gap, while "a" is kept.
        questions.saveAnswer(attempt, AnswerEntity("e9", Content.FillTheGaps(listOf(null, "a", " "))))
        assertEquals(Content.FillTheGaps(listOf(null, "a", null)), questions.getUserAnswer(attempt, "e9").getOrThrow().content)
        // Content.Other cannot be saved and comes back as a wrapped NotImplementedError.
        assertTrue((questions.saveAnswer(attempt, AnswerEntity("e10", Content.Other)) as Either.Second).value is NotImplementedError)
        assertTrue(questions.getUserAnswer(attempt, "unknown") is Either.Second)
    }

    @Test
    fun `job 26 - every correction kind is cached and read back`() = runBlocking {
        // Corrections are cached in Realm even when playing online.
        val questions = graph.questionsRepository(playOffline = false)
        val corrections = listOf(
            CorrectionEntity.TrueFalse("c1", true, "Because", false),
            CorrectionEntity.FillTheGaps("c2", null, null, listOf(CorrectionEntity.FillTheGaps.GapCorrection(listOf("a", "b")))),
            CorrectionEntity.MultipleChoices("c3", false, null, listOf(0, 2)),
            CorrectionEntity.Order("c4", null, null, listOf(CorrectionEntity.Order.Item("x", 1), CorrectionEntity.Order.Item("y", 0))),
            CorrectionEntity.Linker("c5", null, null, listOf(1, 0)),
            CorrectionEntity.Area("c6", null, null, listOf(CorrectionEntity.Area.Zone(0f, 0f, 0.5f, 0.5f))),
            CorrectionEntity.ManuallyCorrected("c7", true, "Well done"),
        )

        corrections.forEach { questions.saveCorrection(it) }

        // Each correction read back by id equals the one saved, including its grade and text.
        assertEquals(corrections, corrections.map { questions.getCorrection(it.courseElementId).getOrThrow() })
        // An id with no cached correction gives a failure, not null.
        assertTrue(questions.getCorrection("none") is Either.Second)
    }
}
