/*
 * Checks toRealm, which turns each kind of answer sent by the server into the stored answer. The
 * stored type comes from the answer's own kind, or from the question type when several question
 * types share one kind. It runs as a plain JUnit test without Robolectric or a backend, and
 * assertThrows checks the failures for missing or unsuitable question types.
 */
package com.m360.android.core.attempt

import com.m360.android.core.attempt.core.entity.answer.CollectedAnswersType
import com.m360.android.core.attempt.data.api.entity.answer.ApiAreaCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiAttachment
import com.m360.android.core.attempt.data.api.entity.answer.ApiCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiGapCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiLinkerMcOrderCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiOpenCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiTFCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiVideoPitchScreencastCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.mappers.toRealm
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How an answer sent by the server is stored, per answer kind and question type. */
class RealmCollectedAnswersMapperTest {
    /**
     * Two medias, so the tests can tell which one a pitch keeps.
     */
    private val medias = listOf(ApiAttachment("m1"), ApiAttachment("m2"))

    @Test
    fun `choice lists take the type of the question and need one`() {
        // Choices arrive as doubles such as 2.0, and are stored as the ints 2 and 0.
        val answer = ApiLinkerMcOrderCollectedAnswer(listOf(2.0, 0.0)).toRealm(ApiQuestionType.SINGLE_SELECTION)!!

        assertEquals(listOf(2, 0), answer.mcLinkerOrderCollectedAnswer!!.list)
        assertEquals(CollectedAnswersType.MULTIPLE_CHOICES, answer.collectedAnswersType)
        // One list kind serves several question types: single selection is stored as
        // MULTIPLE_CHOICES, and order as ORDER.
        assertEquals(CollectedAnswersType.ORDER, ApiLinkerMcOrderCollectedAnswer(listOf(1)).toRealm(ApiQuestionType.ORDER)!!.collectedAnswersType)
        // A choice list without a question type fails with NullPointerException, and one with
        // UNKNOWN fails with IllegalArgumentException.
        assertThrows<NullPointerException> { ApiLinkerMcOrderCollectedAnswer(listOf(1)).toRealm(null) }
        assertThrows<IllegalArgumentException> { ApiLinkerMcOrderCollectedAnswer(listOf(1)).toRealm(ApiQuestionType.UNKNOWN) }
    }

    @Test
    fun `open answers are stored as text, or as a pitch or screencast keeping the first media`() {
        val open = ApiOpenCollectedAnswer("hi", medias)

        val text = open.toRealm(ApiQuestionType.OPEN)!!
        assertEquals(CollectedAnswersType.OPEN, text.collectedAnswersType)
        assertEquals("hi", text.openCollectedAnswer!!.text)
        assertEquals(listOf("m1", "m2"), text.openCollectedAnswer!!.medias.map { it.mediaId })
        // A pitch keeps only the first media, m1.
        val pitch = open.toRealm(ApiQuestionType.VIDEO_PITCH)!!
        assertEquals(CollectedAnswersType.VIDEO_PITCH, pitch.collectedAnswersType)
        assertEquals("m1", pitch.videoPitchScreencastCollectedAnswer!!.media!!.mediaId)
        assertEquals(CollectedAnswersType.SCREENCAST, open.toRealm(ApiQuestionType.SCREENCAST_DEMO)!!.collectedAnswersType)
        // An open answer to a true-false question is rejected. A pitch with no media fails because
        // there is no first media to take.
        assertThrows<IllegalArgumentException> { open.toRealm(ApiQuestionType.TRUE_FALSE) }
        assertThrows<NoSuchElementException> { ApiOpenCollectedAnswer("hi", emptyList()).toRealm(ApiQuestionType.VIDEO_PITCH) }
    }

    @Test
    fun `the other kinds keep their own type and a missing answer is empty only for polls`() {
        // True-false and area answers carry their own type, so no question type is needed.
        assertEquals(CollectedAnswersType.TRUE_FALSE, ApiTFCollectedAnswer(false).toRealm(null)!!.collectedAnswersType)
        assertEquals(CollectedAnswersType.AREA, ApiAreaCollectedAnswer(1f, 2f).toRealm(null)!!.collectedAnswersType)
        // A gap answer keeps its texts in order, each stored as an item whose value is read back
        // here.
        assertEquals(listOf("a"), ApiGapCollectedAnswer(listOf("a")).toRealm(ApiQuestionType.GAP)!!.gapCollectedAnswer!!.list.map { it.value })
        // A pitch or screencast answer without a question type is stored as SCREENCAST.
        assertEquals(CollectedAnswersType.SCREENCAST, ApiVideoPitchScreencastCollectedAnswer(medias[0]).toRealm(null)!!.collectedAnswersType)
        val noAnswer: ApiCollectedAnswer? = null
        // A null answer to a poll becomes an empty answer: no choices for a multiple-choice poll,
        // and empty text for an open one.
        assertEquals(emptyList<Int>(), noAnswer.toRealm(ApiQuestionType.POLL_MC)!!.mcLinkerOrderCollectedAnswer!!.list)
        assertEquals("", noAnswer.toRealm(ApiQuestionType.POLL_OPEN)!!.openCollectedAnswer!!.text)
        // For other question types, a null answer stores nothing.
        assertNull(noAnswer.toRealm(ApiQuestionType.OPEN))
    }

    /**
     * reified lets the catch test the real type T at run time. Passes only when block throws a T;
     * any other throwable is rethrown, and no throwable at all fails naming T.
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            if (e is T) return
            throw e
        }
        throw AssertionError("${T::class.simpleName} expected")
    }
}
