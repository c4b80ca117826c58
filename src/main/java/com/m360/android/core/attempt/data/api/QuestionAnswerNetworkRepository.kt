/*
 * Fetches the correction of a question or poll element of a course with a blocking call. A 404
 * becomes null, and every other response is handed to requireSuccessAndBody.
 */
package com.m360.android.core.attempt.data.api

import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.requireSuccessAndBody
import java.io.IOException
import javax.inject.Inject
import retrofit2.Response

/**
 * Null when the server has no correction for the element (HTTP 404).
 */
internal class QuestionAnswerNetworkRepository @Inject constructor(
    private val backend: Service360Interface,
) {
    /**
     * execute runs the request on the calling thread, so these methods must not be called on
     * Android's main thread.
     */
    @Throws(IOException::class)
    fun getServerQuestionAnswer(elementId: String, courseId: String): ApiCorrection? =
        backend.getQuestionCorrection(elementId, courseId).execute().bodyOrNullWhenMissing()

    @Throws(IOException::class)
    fun getServerPollAnswer(elementId: String, courseId: String): ApiCorrection? =
        backend.getPollCorrection(elementId, courseId).execute().bodyOrNullWhenMissing()

    /**
     * Only 404 is treated as "no correction"; every other code, success or not, goes through
     * requireSuccessAndBody.
     */
    private fun Response<ApiCorrection>.bodyOrNullWhenMissing(): ApiCorrection? =
        if (code() == 404) null else requireSuccessAndBody()
}
