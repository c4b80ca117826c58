/*
 * Retrofit endpoints that post one answer, with the same body and correction type for questions
 * and polls; only the path differs. SendAnswerRequestFactory chooses between them by isPoll. Each
 * returned Call sends nothing until it is executed or enqueued.
 */
package com.m360.android.player.courseelements.data.api

import com.m360.android.core.attempt.data.api.entity.online.answer.PostResponseBody
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Answers are posted to the backend, which grades them and returns the correction.
 */
interface QuestionsApi {
    @POST("questions/{questionId}/responses")
    fun postQuestionAnswer(@Path("questionId") questionId: String, @Body body: PostResponseBody): Call<ApiCorrection>

    @POST("polls/{pollId}/responses")
    fun postPollAnswer(@Path("pollId") pollId: String, @Body body: PostResponseBody): Call<ApiCorrection>
}
