/*
 * Declares the backend endpoints for Retrofit. Each method returns a Call that has not run yet;
 * callers execute it through executeToOutcome or requireSuccessAndBody on their own thread. Moshi
 * turns the JSON body into the declared type. The paths have no leading slash, so they stay under
 * apiUrl.
 */
package com.m360.android.core.network.apiinterface

import com.m360.android.core.account.data.api.entity.ApiLoginResponse
import com.m360.android.core.account.data.api.entity.ApiSsoLoginArgs
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.AttemptReferenceResponse
import com.m360.android.core.course.core.entity.Course
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.core.courseelement.data.api.entity.ApiPoll
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.ApiSheet
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.core.program.data.api.entity.ApiProgramRegistration
import com.m360.android.core.user.core.entity.User
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The backend's REST API, relative to Api.apiUrl.
 */
interface Service360Interface {
    /**
     * Looks up by course id, unlike getAttemptById, which takes the attempt's own id.
     */
    @GET("attempts/course/{courseId}")
    fun getAttemptByCourseId(@Path("courseId") courseId: String): Call<AttemptReferenceResponse>

    @GET("attempts/{attemptId}")
    fun getAttemptById(@Path("attemptId") attemptId: String): Call<ApiAttempt>

    @GET("medias/{id}")
    fun getMedia(@Path("id") id: String): Call<ApiMedia>

    /**
     * Retrofit appends courseId as "?course=...". The same holds for the question, poll and
     * correction calls.
     */
    @GET("sheets/{id}")
    fun getSheet(@Path("id") id: String, @Query("course") courseId: String): Call<ApiSheet>

    @GET("questions/{id}")
    fun getQuestion(@Path("id") id: String, @Query("course") courseId: String): Call<ApiQuestion>

    @GET("polls/{id}")
    fun getPolls(@Path("id") id: String, @Query("course") courseId: String): Call<ApiPoll>

    /**
     * Questions and polls share ApiCorrection, and RealmCorrection is built from it for offline
     * reading.
     */
    @GET("questions/{id}/correction")
    fun getQuestionCorrection(@Path("id") id: String, @Query("course") courseId: String): Call<ApiCorrection>

    @GET("polls/{id}/correction")
    fun getPollCorrection(@Path("id") id: String, @Query("course") courseId: String): Call<ApiCorrection>

    @GET("programs/{id}")
    fun getProgram(@Path("id") programId: String): Call<Program>

    /**
     * The user query chooses whose status is returned. CachedProgramRepository stores the result
     * under a key built from program and user.
     */
    @GET("programs/{id}/status")
    fun getProgramStatus(@Path("id") programId: String, @Query("user") userId: String): Call<ProgramStatus>

    @GET("courses/{id}")
    fun getCourse(@Path("id") courseId: String): Call<Course>

    /**
     * The JSON array is read into a list of summaries, one per element.
     */
    @GET("courses/{id}/elements")
    fun getCourseElements(@Path("id") courseId: String): Call<List<ApiElementSummary>>

    /** The headers of a media's file, its size among them. */
    @HEAD
    fun getMediaHeaders(@Url url: String): Call<Void>

    /**
     * The response is decoded straight into the core User type, without an API entity in between.
     */
    @GET("users/{id}")
    fun getUser(@Path("id") userId: String): Call<User>

    /**
     * Only the state of this response is read, by LoadRegistrationState.
     */
    @GET("programs/{id}/registration")
    fun getProgramRegistration(@Path("id") programId: String): Call<ApiProgramRegistration>

    /**
     * Moshi serializes args as the JSON request body.
     */
    @POST("auth/sso")
    fun loginWithSsoToken(@Body args: ApiSsoLoginArgs): Call<ApiLoginResponse>
}
