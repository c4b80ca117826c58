/*
 * Implements QuestionsRepository with no real behaviour: every method throws
 * UnsupportedOperationException instead of returning a value. This includes the methods whose
 * Either result could carry a failure.
 */
package com.m360.android.player.elementviewer.data

import com.m360.android.player.courseelements.core.boundary.QuestionsRepository
import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.CorrectionEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.mobile.util.Either
import javax.inject.Inject

/**
 * Has no dependencies and no state, so Dagger can build it wherever a QuestionsRepository is
 * bound. Callers get a thrown exception rather than an Either.Second, so their Either failure
 * branch is never reached and the exception reaches the calling coroutine.
 */
internal class NoOpQuestionsRepository @Inject constructor() : QuestionsRepository {

    override suspend fun getCorrection(courseElementId: String): Either<CorrectionEntity, Throwable> {
        throw UnsupportedOperationException()
    }

    override suspend fun saveCorrection(correction: CorrectionEntity) {
        throw UnsupportedOperationException()
    }

    override suspend fun getUserAnswer(
        attempt: AttemptEntity,
        courseElementId: String,
    ): Either<AnswerEntity, Throwable> {
        throw UnsupportedOperationException()
    }

    override suspend fun saveAnswer(
        attempt: AttemptEntity,
        userAnswer: AnswerEntity,
    ): Either<Unit, Throwable> {
        throw UnsupportedOperationException()
    }

    override suspend fun sendAnswer(
        attempt: AttemptEntity,
        userAnswer: AnswerEntity,
    ): Either<CorrectionEntity, Throwable> {
        throw UnsupportedOperationException()
    }
}
