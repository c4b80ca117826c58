/*
 * Grades a learner's answer against a correction, picking the rule from the answer's content type.
 * Each checker compares the stored answer with the correction's data of the matching type. Open,
 * video pitch and screencast answers are not computed here; their stored isCorrect flag is passed
 * through.
 */
package com.m360.android.player.courseelements.data

import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.CorrectionEntity
import java.util.Locale
import javax.inject.Inject

class QuestionChecker @Inject constructor() {

    /**
     * The correction is cast to the subtype that matches the answer content, so a mismatched pair
     * throws ClassCastException. The result is nullable only because the pass-through isCorrect
     * values can be null; Other is always false.
     */
    fun check(userAnswer: AnswerEntity, correction: CorrectionEntity): Boolean? {
        return when (val content = userAnswer.content) {
            is AnswerEntity.Content.TrueFalse -> checkTrueFalse(content, correction as CorrectionEntity.TrueFalse)
            is AnswerEntity.Content.FillTheGaps -> checkFillTheGaps(content, correction as CorrectionEntity.FillTheGaps)
            is AnswerEntity.Content.MultipleChoices -> checkMultipleChoices(content, correction as CorrectionEntity.MultipleChoices)
            is AnswerEntity.Content.Order -> checkOrder(content, correction as CorrectionEntity.Order)
            is AnswerEntity.Content.Area -> checkArea(content, correction as CorrectionEntity.Area)
            is AnswerEntity.Content.Linker -> checkLinker(content, correction as CorrectionEntity.Linker)
            is AnswerEntity.Content.VideoPitch -> userAnswer.isCorrect
            is AnswerEntity.Content.Open -> userAnswer.isCorrect
            is AnswerEntity.Content.Screencast -> userAnswer.isCorrect
            is AnswerEntity.Content.Other -> false
        }
    }

    fun checkTrueFalse(
            userAnswer: AnswerEntity.Content.TrueFalse,
            correction: CorrectionEntity.TrueFalse
    ): Boolean {
        return userAnswer.answer == correction.answer
    }

    private fun checkFillTheGaps(
            userAnswer: AnswerEntity.Content.FillTheGaps,
            correction: CorrectionEntity.FillTheGaps
    ): Boolean {
        // Each user answer i is checked against correction.correction[i], so the correction needs
        // at least as many gaps as there are answers. An empty answer list gives true.
        return userAnswer.answer
                .mapIndexed { i, answer -> checkFillTheGap(answer, correction.correction[i]) }
                .all { it }
    }

    // Trims every char up to and including space, then compares case-insensitively
    fun checkFillTheGap(answer: String?, answerCorrection: CorrectionEntity.FillTheGaps.GapCorrection): Boolean {
        // A null answer stays null and never matches a solution, so it gives false. For example, "
        // Paris\n" and the solution "paris " both become "paris" and match.
        val userAnswer = answer?.trim { it <= ' ' }?.lowercase(Locale.ENGLISH)
        return answerCorrection
                .allSolutions
                .map { it.trim { char -> char <= ' ' }.lowercase(Locale.ENGLISH) }
                .contains(userAnswer)
    }

    private fun checkMultipleChoices(
            userAnswer: AnswerEntity.Content.MultipleChoices,
            correction: CorrectionEntity.MultipleChoices
    ): Boolean {
        // Sorting both lists makes the order of choices irrelevant but keeps duplicates. For
        // example, [2, 1] matches [1, 2], but [1, 1, 2] does not.
        return correction.correction.sorted() == userAnswer.answer.sorted()
    }

    fun checkOrder(userAnswer: AnswerEntity.Content.Order, correction: CorrectionEntity.Order): Boolean {
        // The correction items' index values, in correction order, must equal the user's list
        // exactly, with the same length and order.
        return correction
                .correction
                .map { it.index } == userAnswer.answer
    }

    fun checkArea(userAnswer: AnswerEntity.Content.Area, correction: CorrectionEntity.Area): Boolean {
        // True if any correction entry's contains accepts the answer; an empty correction list
        // gives false.
        return correction.correction.any { it.contains(userAnswer.answer) }
    }

    private fun checkLinker(
            answer: AnswerEntity.Content.Linker,
            correction: CorrectionEntity.Linker
    ): Boolean {
        return correction.correction == answer.answer
    }
}
