/*
 * Retrofit declarations covering an attempt's whole course: start, fetch, start and continue the
 * heartbeat, update and close. Each method returns an unexecuted Call for the caller to execute or
 * enqueue. Every endpoint except startAttempt names the attempt by id in its path.
 */
package com.m360.android.player.courseplayer.data.api

import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.online.AttemptHeartbeatResponse
import com.m360.android.core.attempt.data.api.entity.online.AttemptStartResponse
import com.m360.android.core.attempt.data.api.entity.online.CloseAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.CloseAttemptResponse
import com.m360.android.core.attempt.data.api.entity.online.HeartbeatArgs
import com.m360.android.core.attempt.data.api.entity.online.StartAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.StartHeartbeatArgs
import com.m360.android.core.attempt.data.api.entity.online.UpdateAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.UpdateAttemptResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The attempt endpoints of the backend, relative to Api.apiUrl.
 */
interface AttemptApi {
    /**
     * The only endpoint with no attempt id in its path.
     */
    @POST("attempts")
    fun startAttempt(@Body args: StartAttemptArgs): Call<AttemptStartResponse>

    /**
     * Reads the same path that putAttempt writes.
     */
    @GET("attempts/{attemptId}")
    fun getAttempt(@Path("attemptId") attemptId: String): Call<ApiAttempt>

    /**
     * The first beat and the following beats use different endpoints and argument types,
     * StartHeartbeatArgs here and HeartbeatArgs below.
     */
    @POST("attempts/{attemptId}/heartbeat/start")
    fun startHeartbeat(@Path("attemptId") attemptId: String, @Body args: StartHeartbeatArgs): Call<AttemptHeartbeatResponse>

    @POST("attempts/{attemptId}/heartbeat")
    fun heartbeat(@Path("attemptId") attemptId: String, @Body args: HeartbeatArgs): Call<AttemptHeartbeatResponse>

    @PUT("attempts/{attemptId}")
    fun putAttempt(@Path("attemptId") attemptId: String, @Body args: UpdateAttemptArgs): Call<UpdateAttemptResponse>

    /**
     * Closing is a POST action under the attempt's path, separate from the PUT update.
     */
    @POST("attempts/{attemptId}/close")
    fun closeAttempt(@Path("attemptId") attemptId: String, @Body args: CloseAttemptArgs): Call<CloseAttemptResponse>
}
