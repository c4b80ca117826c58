/*
 * Turns Retrofit responses into values or exceptions. executeToOutcome then wraps those exceptions
 * in an Either, so callers branch on the result instead of catching.
 */
package com.m360.android.core.network

import com.m360.android.core.network.api.ApiError
import com.m360.android.core.network.api.ApiErrorException
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import java.io.IOException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * An HTTP error becomes an ApiErrorException with the message and id of the error body, a missing
 * body an IOException.
 */
fun <T> Response<T>.requireSuccessAndBody(): T {
    // The error body is read here, and it can be consumed only once.
    if (!isSuccessful) throw ApiErrorException(toApiError())
    // A successful response without a body, such as a 204, is still treated as a failure.
    return body() ?: throw IOException("Empty body for ${raw().request.url}")
}

/**
 * Runs the call on the calling thread; any failure comes back as Failure.
 */
fun <T> Call<T>.executeToOutcome(): Either<T, Throwable> =
    try {
        Success(execute().requireSuccessAndBody())
    } catch (e: Exception) {
        // Every Exception is caught here, including ApiErrorException and JSON decoding errors.
        Failure(e)
    }

private fun Response<*>.toApiError(): ApiError {
    val body = errorBody()?.string().orEmpty()
    return try {
        // optString returns "" for a missing key, and ifEmpty turns that into null. For example,
        // {"message":"x"} gives message "x" and id null.
        JSONObject(body).let { ApiError(it.optString("message").ifEmpty { null }, it.optString("id").ifEmpty { null }) }
    } catch (e: Exception) {
        // A body that is not JSON falls back to the HTTP status message, or to the raw body if
        // that message is empty.
        ApiError(message().ifEmpty { body }, null)
    }
}
