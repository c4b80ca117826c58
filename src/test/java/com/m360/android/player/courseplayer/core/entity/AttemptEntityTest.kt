/*
 * Checks the navigation rules of AttemptEntity with no backend. Each test builds an attempt over
 * sheet1, question and sheet2, or an open question in the middle, and asks for its start, next,
 * last accessible and end indexes, given a map of answers keyed by question id. Navigation that is
 * not allowed surfaces as CantGetNextContentException, which the local assertThrows expects.
 */
package com.m360.android.player.courseplayer.core.entity

import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.CourseElementEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 20: navigating a course's elements. */
class AttemptEntityTest {
    private val sheet1 = CourseElementEntity.Sheet("s1", null, null, null)
    private val question = CourseElementEntity.Question.TrueFalse("q1", "?", null, null)
    private val sheet2 = CourseElementEntity.Sheet("s2", null, null, null)
    private val open = CourseElementEntity.Question.Open("o1", "?", null, null, openMode = CourseElementEntity.Question.Open.OpenMode.TEXT)
    /**
     * The only answer is for q1 and is marked as sent. With this map the question counts as
     * answered, and without it the question blocks.
     */
    private val sent = mapOf("q1" to AnswerEntity("q1", AnswerEntity.Content.TrueFalse(true), isSent = true))

    /**
     * Fixes id, course, user, default limits, zero spent time and progress, and a null result.
     * Only mode, last played element, program and elements vary.
     */
    private fun attempt(mode: AttemptMode, lastPlayed: String?, programId: String? = null, elements: List<CourseElementEntity> = listOf(sheet1, question, sheet2)) =
        AttemptEntity("a1", "c1", programId, "u1", mode, AttemptLimits(), elements, lastPlayed, 0L, 0, null)

    @Test
    fun `an unanswered question blocks the next element until its answer is sent`() {
        val attempt = attempt(AttemptMode.Learning, lastPlayed = "q1")

        // With q1 last played and nothing answered, both the start and the furthest reachable
        // element are index 1.
        assertEquals(1, attempt.getStartCourseElementIndex(emptyMap()))
        assertEquals(1, attempt.getLastAccessibleElementIndex(emptyMap()))
        assertThrows { attempt.getNextCourseElementIndex(emptyMap(), "q1") }
        assertEquals(2, attempt.getNextCourseElementIndex(sent, "q1"))
        assertThrows { attempt.getEndIndex(sent) }
    }

    @Test
    fun `a finished revision opens at the end and only the played elements stay accessible`() {
        val attempt = attempt(AttemptMode.Revision, lastPlayed = "s2")

        // Index 3 is one past the last of three elements, the end position where a finished
        // revision opens.
        assertEquals(3, attempt.getStartCourseElementIndex(sent))
        assertEquals(3, attempt.getEndIndex(sent))
        assertEquals(2, attempt.getLastAccessibleElementIndex(sent))
        assertEquals(0, attempt(AttemptMode.Learning, lastPlayed = null).getStartCourseElementIndex(emptyMap()))
    }

    @Test
    fun `open questions may be skipped only outside a program`() {
        val elements = listOf(sheet1, open, sheet2)

        // Outside a program the unanswered open question at index 1 can be passed to reach index
        // 2. With programId "p1" the same call throws.
        assertEquals(2, attempt(AttemptMode.Learning, "o1", elements = elements).getNextCourseElementIndex(emptyMap(), "o1"))
        assertThrows { attempt(AttemptMode.Learning, "o1", "p1", elements).getNextCourseElementIndex(emptyMap(), "o1") }
        assertTrue(sheet1.isCompleted(emptyMap(), isInProgram = true))
        assertFalse(open.isCompleted(emptyMap(), isInProgram = true))
    }

    @Test
    fun `the furthest element shown stays the last played one`() {
        val attempt = attempt(AttemptMode.Learning, lastPlayed = "s2")

        // Showing index 0 while s2 at index 2 was last played leaves s2 in place. Showing index 1
        // after s1 moves the last played element forward to q1.
        assertEquals("s2", attempt.updateAttemptForNewShownElement(0).lastPlayedElementId)
        assertEquals("q1", attempt(AttemptMode.Learning, "s1").updateAttemptForNewShownElement(1).lastPlayedElementId)
    }

    /**
     * Only CantGetNextContentException counts as a pass. Any other exception propagates and fails
     * the test.
     */
    private fun assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: CantGetNextContentException) {
            return
        }
        throw AssertionError("CantGetNextContentException expected")
    }
}
