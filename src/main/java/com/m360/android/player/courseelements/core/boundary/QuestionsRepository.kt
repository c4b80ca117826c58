/*
 * Declares how a question answer is saved and submitted within an attempt, and how corrections are
 * stored and read back. Every call except saveCorrection reports failure as a Throwable inside
 * Either.
 */
package com.m360.android.player.courseelements.core.boundary

import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.CorrectionEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.mobile.util.Either

interface QuestionsRepository {
    suspend fun saveAnswer(attempt: AttemptEntity, userAnswer: AnswerEntity): Either<Unit, Throwable>

    suspend fun sendAnswer(attempt: AttemptEntity, userAnswer: AnswerEntity): Either<CorrectionEntity, Throwable>
    suspend fun getUserAnswer(attempt: AttemptEntity, courseElementId: String): Either<AnswerEntity, Throwable>

    suspend fun saveCorrection(correction: CorrectionEntity)
    /**
     * Looks up by element id only, with no attempt argument, unlike getUserAnswer.
     */
    suspend fun getCorrection(courseElementId: String): Either<CorrectionEntity, Throwable>
}
