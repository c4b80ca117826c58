/*
 * Implements QuestionsRepository entirely against local storage through QuestionsDao, with no
 * network call. Corrections and user answers are read and written as DAO objects and mapped to and
 * from entities. sendAnswer checks the answer against the correction already stored for the
 * element, then records the answer on the attempt and stores it as sent.
 */
package com.m360.android.player.courseelements.data

import com.m360.android.core.courseelement.data.realm.entity.correction.RealmCorrection
import com.m360.android.player.courseelements.core.boundary.QuestionsRepository
import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.CorrectionEntity
import com.m360.android.player.courseelements.data.dao.QuestionsDao
import com.m360.android.player.courseelements.data.mapper.mapToDao
import com.m360.android.player.courseelements.data.mapper.mapToEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.getOrThrow
import javax.inject.Inject

internal class OfflineQuestionsRepository @Inject constructor(
    private val questionsDao: QuestionsDao,
    private val questionChecker: QuestionChecker
) : QuestionsRepository {

    /**
     * Returns whatever the DAO reports for this element. A missing correction comes back as that
     * DAO result, not as an exception.
     */
    override suspend fun getCorrection(courseElementId: String): Either<CorrectionEntity, Throwable> {
        return questionsDao.getCorrection(courseElementId)
            .map(RealmCorrection::mapToEntity)
    }

    override suspend fun saveCorrection(correction: CorrectionEntity) {
        questionsDao.storeCorrection(correction.mapToDao())
    }

    override suspend fun getUserAnswer(
            attempt: AttemptEntity,
            courseElementId: String
    ): Either<AnswerEntity, Throwable> {
        return questionsDao.getUserAnswer(attempt.id, courseElementId)
                .map { collectedAnswer ->  collectedAnswer.mapToEntity() }
    }

    /**
     * Stores a draft answer without marking it sent or setting isCorrect. Any storage exception is
     * returned as a Failure.
     */
    override suspend fun saveAnswer(attempt: AttemptEntity, userAnswer: AnswerEntity): Either<Unit, Throwable> {
        return try {
            questionsDao.storeUserAnswer(userAnswer.mapToDao(attempt.id))

            Success(Unit)
        } catch (t: Throwable) {
            Failure(t)
        }
    }

    override suspend fun sendAnswer(attempt: AttemptEntity, userAnswer: AnswerEntity): Either<CorrectionEntity, Throwable> {
        return try {
            // If no correction is stored, getOrThrow throws. The catch then turns this into a
            // Failure, and nothing is written.
            val correction = getCorrection(userAnswer.courseElementId).getOrThrow()
            // Answers are checked locally against the stored correction; polls have no right answer
            val dao = userAnswer.copy(
                isSent = true,
                isCorrect = if (userAnswer.isPoll) null else questionChecker.check(userAnswer, correction)
            ).mapToDao(attempt.id)

            // The answer is attached to the attempt before it is stored on its own. If this call
            // throws, storeUserAnswer is skipped and the error is returned as a Failure.
            questionsDao.addUserAnswerToAttempt(dao, attempt)
            questionsDao.storeUserAnswer(dao)

            // The caller receives the locally stored correction, not a server response.
            Success(correction)
        } catch (t: Throwable) {
            Failure(t)
        }
    }
}
