/*
 * Makes blocking backend calls for attempts. Each call is executed synchronously and unwrapped
 * with requireSuccessAndBody, so callers get a parsed body or an exception, with IOException
 * declared.
 */
package com.m360.android.core.attempt.data.api

import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.AttemptReferenceResponse
import com.m360.android.core.network.requireSuccessAndBody
import com.m360.android.core.network.apiinterface.Service360Interface

import java.io.IOException

import javax.inject.Inject

internal class AttemptNetworkRepository @Inject constructor(
    private val backend: Service360Interface,
) {
    @Throws(IOException::class)
    fun getAttemptByCourseId(courseId: String): AttemptReferenceResponse {
        // execute() runs the request synchronously on the calling thread.
        val response = backend.getAttemptByCourseId(courseId).execute()

        return response.requireSuccessAndBody()
    }

    @Throws(IOException::class)
    fun getAttempt(attemptId: String): ApiAttempt {
        val response = backend.getAttemptById(attemptId).execute()

        return response.requireSuccessAndBody()
    }
}
