/*
 * Fetches corrections for questions and polls, cache first. Unless a refresh is forced, a stored
 * correction is returned directly. Otherwise the question or poll endpoint is called, a non-null
 * result is stored with the success flag, and the store is read again. IO failures are only
 * logged, so callers then get an older stored correction or null.
 */
package com.m360.android.core.attempt.data

import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.attempt.core.boundary.QuestionAnswerRepository
import com.m360.android.core.attempt.data.api.QuestionAnswerNetworkRepository
import com.m360.android.core.attempt.data.realm.QuestionAnswerRealmRepository
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmCorrection
import com.m360.mobile.util.log.Logger

import java.io.IOException

import javax.inject.Inject

internal class QuestionAnswerRepositoryImpl @Inject constructor(
    private val networkRepository: QuestionAnswerNetworkRepository,
    private val realmRepository: QuestionAnswerRealmRepository,
) : QuestionAnswerRepository {
    override fun getCorrection(
        questionId: String?,
        pollId: String?,
        courseId: String,
        success: Boolean?,
        forceRefresh: Boolean,
    ): RealmCorrection? {
        // A question id wins over a poll id. With neither, null is returned without touching any
        // source. Both branches assert that success is non-null, so a null success throws
        // NullPointerException once an id is given.
        return when {
            questionId != null ->
                getServerAnswer(
                    questionId,
                    courseId,
                    isPollAnswer = false,
                    forceRefresh,
                    success!!,
                )
            pollId != null ->
                getServerAnswer(
                    pollId,
                    courseId,
                    isPollAnswer = true,
                    forceRefresh,
                    success!!,
                )
            else -> null
        }
    }

    override fun getCorrection(
        elementId: String,
        courseId: String,
        questionType: ApiQuestionType,
        forceRefresh: Boolean,
    ): RealmCorrection? {
        // Only POLL_MC and POLL_OPEN go to the poll endpoint; every other type uses the question
        // endpoint, and success is stored as null.
        return getServerAnswer(
            elementId,
            courseId,
            isPollAnswer =
                questionType == ApiQuestionType.POLL_MC || questionType == ApiQuestionType.POLL_OPEN,
            forceRefresh,
            success = null,
        )
    }

    override fun updateAndGetAttachment(
        oldMediaId: String,
        newMediaId: String,
    ): Attachment? {
        return realmRepository.updateAttachment(oldMediaId, newMediaId)
    }

    private fun getServerAnswer(
        elementId: String,
        courseId: String,
        isPollAnswer: Boolean,
        forceRefresh: Boolean,
        success: Boolean?,
    ): RealmCorrection? {
        if (!forceRefresh) {
            realmRepository.getCorrection(elementId)?.let {
                return it
            }
        }

        try {
            val apiCorrection =
                if (isPollAnswer) {
                    networkRepository.getServerPollAnswer(elementId, courseId)
                } else {
                    networkRepository.getServerQuestionAnswer(elementId, courseId)
                }
            // A null network result leaves the store unchanged, so the read below returns whatever
            // was cached before.
            if (apiCorrection != null) {
                realmRepository.storeCorrection(elementId, apiCorrection, success)
            }
        } catch (e: IOException) {
            Logger.d(this, e)
        }

        // Returning the stored copy instead of apiCorrection gives the same result shape on the
        // cached, refreshed and failed paths.
        return realmRepository.getCorrection(elementId)
    }
}
