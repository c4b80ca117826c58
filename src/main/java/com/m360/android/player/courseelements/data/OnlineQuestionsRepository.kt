/*
 * Implements QuestionsRepository for online use. Corrections and draft answers are read and
 * written locally through QuestionsDao, but sendAnswer posts the answer to the server. On success,
 * it stores the answer locally as sent, with the correctness flag from the response. The response
 * is then mapped to a CorrectionEntity for the answered element, and request errors are translated
 * into attempt errors where possible.
 */
package com.m360.android.player.courseelements.data

import com.m360.android.core.courseelement.data.realm.entity.correction.RealmCorrection
import com.m360.android.core.network.api.ApiErrorException
import com.m360.android.core.network.executeToOutcome
import com.m360.android.player.courseelements.core.boundary.QuestionsRepository
import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.CorrectionEntity
import com.m360.android.player.courseelements.data.api.SendAnswerRequestFactory
import com.m360.android.player.courseelements.data.dao.QuestionsDao
import com.m360.android.player.courseelements.data.mapper.mapToDao
import com.m360.android.player.courseelements.data.mapper.mapToEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.UnknownAttemptException
import com.m360.android.player.courseplayer.data.online.toAttemptException
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.coroutines.Dispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext

internal class OnlineQuestionsRepository @Inject constructor(
    private val sendAnswerRequestFactory: SendAnswerRequestFactory,
    private val questionsDao: QuestionsDao
) : QuestionsRepository {

    /**
     * Reads from the DAO, even in the online repository. Corrections are not fetched here.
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
            .map { collectedAnswer -> collectedAnswer.mapToEntity() }
    }

    /**
     * Only stores the answer locally. It is not sent and is not marked as sent.
     */
    override suspend fun saveAnswer(
        attempt: AttemptEntity,
        userAnswer: AnswerEntity
    ): Either<Unit, Throwable> {
        return try {
            questionsDao.storeUserAnswer(userAnswer.mapToDao(attempt.id))

            Success(Unit)
        } catch (t: Throwable) {
            Failure(t)
        }
    }

    /**
     * The request runs on the IO dispatcher. The local copy is written only after a successful
     * outcome, so a failed request leaves the stored answer as it was.
     */
    override suspend fun sendAnswer(
        attempt: AttemptEntity,
        userAnswer: AnswerEntity
    ): Either<CorrectionEntity, Throwable> = withContext(Dispatchers.IO) {
        sendAnswerRequestFactory.buildRequest(attempt, userAnswer)
            .executeToOutcome()
            .onSuccess { saveUserAnswer(attempt, userAnswer, it.success) }
            .map { response -> response.mapToEntity(userAnswer.courseElementId) }
            .mapSecond(::mapSendAnswerException)
    }

    // Keeps the original error unless it maps to a known attempt error
    private fun mapSendAnswerException(throwable: Throwable): Throwable {
        // A non-API error casts to null, and null passes takeIf, so the elvis operator returns the
        // original error. An ApiErrorException that maps to UnknownAttemptException is also
        // dropped by takeIf and falls back to the original error.
        return (throwable as? ApiErrorException)?.toAttemptException()
            .takeIf { it !is UnknownAttemptException }
            ?: throwable
    }

    /**
     * Overwrites the stored answer with a copy marked sent. Unlike the offline sendAnswer, it does
     * not also add the answer to the attempt.
     */
    private fun saveUserAnswer(attempt: AttemptEntity, answer: AnswerEntity, isCorrect: Boolean?) {
        return answer.copy(isSent = true, isCorrect = isCorrect)
            .mapToDao(attempt.id)
            .let(questionsDao::storeUserAnswer)
    }
}
