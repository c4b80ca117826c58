/*
 * Turns a user's answer within an attempt into a Retrofit call, ready for the caller to run;
 * nothing is sent here. buildRequest fills the shared body from the attempt's ids and mode. It
 * converts the answer's content with toJsonValue and routes polls and questions to their own
 * endpoints.
 */
package com.m360.android.player.courseelements.data.api

import com.m360.android.core.attempt.data.api.entity.online.answer.PostResponseBody
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.AttemptMode
import javax.inject.Inject
import retrofit2.Call

/**
 * Builds the request posting an answer. Its "self" is the answer in the JSON shape the server uses
 * for collected answers; a challenge's answers also update its challengers.
 */
class SendAnswerRequestFactory @Inject constructor(
    private val questionsApi: QuestionsApi,
) {
    fun buildRequest(attempt: AttemptEntity, userAnswer: AnswerEntity): Call<ApiCorrection> {
        val body = PostResponseBody(
            course = attempt.courseId,
            self = userAnswer.content.toJsonValue(),
            attempt = attempt.id,
            updateChallengers = attempt.mode == AttemptMode.Challenge,
        )
        // In both branches the course element id is the path id.
        return if (userAnswer.isPoll) {
            questionsApi.postPollAnswer(userAnswer.courseElementId, body)
        } else {
            questionsApi.postQuestionAnswer(userAnswer.courseElementId, body)
        }
    }

    /**
     * Builds plain maps and lists that the body's serializer writes as JSON. For example, a
     * TrueFalse answer of true becomes a map of answer to true, and an Area point at 0.2, 0.5
     * becomes a map of x to 0.2 and y to 0.5.
     */
    private fun AnswerEntity.Content.toJsonValue(): Any = when (this) {
        is AnswerEntity.Content.TrueFalse -> mapOf("answer" to answer)
        is AnswerEntity.Content.FillTheGaps -> mapOf("list" to answer.map { it.orEmpty() })
        is AnswerEntity.Content.MultipleChoices -> mapOf("list" to answer)
        is AnswerEntity.Content.Order -> mapOf("list" to answer)
        is AnswerEntity.Content.Linker -> mapOf("list" to answer)
        is AnswerEntity.Content.Area -> mapOf("x" to answer.x, "y" to answer.y)
        is AnswerEntity.Content.VideoPitch -> mapOf("media" to mapOf("mediaId" to mediaId))
        is AnswerEntity.Content.Screencast -> mapOf("media" to mapOf("mediaId" to mediaId))
        is AnswerEntity.Content.Open -> mapOf("text" to answer, "medias" to attachments.map { mapOf("mediaId" to it.mediaId) })
        is AnswerEntity.Content.Other -> throw NotImplementedError()
    }
}
