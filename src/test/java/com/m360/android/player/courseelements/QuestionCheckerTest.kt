/*
 * Checks how QuestionChecker grades an answer offline. Each test pairs an AnswerEntity content
 * with the matching CorrectionEntity, runs check, and asserts the Boolean? it returns. The cases
 * fix these rules: gaps are trimmed and matched without case, choices are compared as multisets,
 * order and linker answers are compared position by position, and an area point only has to fall
 * in one zone. Manually corrected kinds pass the answer's own isCorrect through, and a content
 * kind that does not fit its correction throws ClassCastException.
 */
package com.m360.android.player.courseelements

import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.AnswerEntity.Content
import com.m360.android.player.courseelements.core.entity.CorrectionEntity
import com.m360.android.player.courseelements.data.QuestionChecker
import org.junit.Assert.assertEquals
import org.junit.Test

/** How an answer is graded offline, per question kind. */
class QuestionCheckerTest {
    private val checker = QuestionChecker()

    /**
     * Every answer uses the fixed element id "q". isCorrect defaults to null, so only the
     * manual-correction test gives a prior grade.
     */
    private fun check(content: Content, correction: CorrectionEntity, isCorrect: Boolean? = null) =
        checker.check(AnswerEntity("q", content, isCorrect = isCorrect), correction)

    @Test
    fun `gaps are trimmed and compared whatever their case against each gap's solutions`() {
        // The constructor reference turns each inner list into one GapCorrection, so gap 0 accepts
        // "paris" and gap 1 accepts "y" or "X".
        val correction = CorrectionEntity.FillTheGaps("q", null, null, listOf(listOf("paris"), listOf("y", "X")).map(CorrectionEntity.FillTheGaps::GapCorrection))
        // " Paris\n" trims to "Paris", which matches "paris" without case, and "x" matches "X".
        // Both gaps are right, so the result is true.
        assertEquals(true, check(Content.FillTheGaps(listOf(" Paris\n", "x")), correction))
        // A null gap makes the whole answer wrong even though the other gap is right.
        assertEquals(false, check(Content.FillTheGaps(listOf("Paris", null)), correction))
        assertEquals(false, check(Content.FillTheGaps(listOf("Lyon", "x")), correction))
    }

    @Test
    fun `choices ignore order but count duplicates, while order and linker answers must match exactly`() {
        // [2, 1] against [1, 2] passes, so the order in which choices were picked is not compared.
        assertEquals(true, check(Content.MultipleChoices(listOf(2, 1)), CorrectionEntity.MultipleChoices("q", null, null, listOf(1, 2))))
        // [1, 1] against [1] fails, so a repeated choice counts and the choices are not reduced to
        // a set.
        assertEquals(false, check(Content.MultipleChoices(listOf(1, 1)), CorrectionEntity.MultipleChoices("q", null, null, listOf(1))))
        // The expected sequence comes from each Item's number: "a" is 2 and "b" is 0, giving [2,
        // 0].
        val order = CorrectionEntity.Order("q", null, null, listOf(CorrectionEntity.Order.Item("a", 2), CorrectionEntity.Order.Item("b", 0)))
        assertEquals(true, check(Content.Order(listOf(2, 0)), order))
        // The same numbers reversed fail, so order answers are checked position by position.
        assertEquals(false, check(Content.Order(listOf(0, 2)), order))
        assertEquals(true, check(Content.Linker(listOf(1, 0)), CorrectionEntity.Linker("q", null, null, listOf(1, 0))))
        assertEquals(false, check(Content.Linker(listOf(0, 1)), CorrectionEntity.Linker("q", null, null, listOf(1, 0))))
        assertEquals(false, check(Content.TrueFalse(false), CorrectionEntity.TrueFalse("q", null, null, true)))
    }

    @Test
    fun `an area answer is right inside any zone`() {
        // (5.5, 6) falls in the second zone and (2, 2) in neither. Hitting any one zone is enough.
        val area = CorrectionEntity.Area("q", null, null, listOf(CorrectionEntity.Area.Zone(0f, 0f, 1f, 1f), CorrectionEntity.Area.Zone(5f, 5f, 1f, 1f)))
        assertEquals(true, check(Content.Area(Content.Area.Point(5.5f, 6f)), area))
        assertEquals(false, check(Content.Area(Content.Area.Point(2f, 2f)), area))
    }

    @Test
    fun `manually corrected answers keep their grade and other answers are wrong`() {
        val manual = CorrectionEntity.ManuallyCorrected("q", null, null)
        assertEquals(true, check(Content.Open("hi", emptyList()), manual, isCorrect = true))
        // A video pitch with no prior grade yields null, not false.
        assertEquals(null, check(Content.VideoPitch("m", null), manual))
        assertEquals(false, check(Content.Screencast("m", null), manual, isCorrect = false))
        // Content.Other is wrong even with no grade given.
        assertEquals(false, check(Content.Other, manual))
        // A TrueFalse answer against a ManuallyCorrected correction throws instead of returning a
        // grade. The AssertionError is only reached if nothing is thrown.
        try {
            check(Content.TrueFalse(true), manual)
            throw AssertionError("ClassCastException expected")
        } catch (e: ClassCastException) {
            assertEquals(true, e.message != null)
        }
    }
}
