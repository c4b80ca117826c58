/*
 * Declares how attempts of a course are looked up, from the server or kept on the device, and how
 * offline attempts are read, updated and listed per program and user.
 */
package com.m360.android.core.attempt.core.boundary

import com.m360.android.core.attempt.core.entity.Attempt
import com.m360.android.core.attempt.data.api.entity.AttemptReferenceResponse
import com.m360.android.core.network.api.ApiErrorException

interface AttemptRepository {
    /**
     * Returns null when there is no reference for the course.
     */
    fun getCourseAttemptReference(courseId: String): AttemptReferenceResponse?

    @Throws(ApiErrorException::class)
    fun getAttempt(attemptId: String, forceRefresh: Boolean): Attempt?

    fun getCourseAttempts(courseId: String, userId: String): List<Attempt?>

    /**
     * programId may be null; canReplayModule is passed through to the implementation.
     */
    fun getOfflinePlayerAttempt(
        userId: String,
        courseId: String,
        programId: String?,
        canReplayModule: Boolean,
    ): Attempt?

    fun updateOfflineAttempt(
        attemptId: String,
        lastPlayedElement: String,
        progress: Int,
        modelToUpdate: Attempt?,
    )

    /**
     * Unlike getCourseAttempts, this list has no null entries.
     */
    fun getOfflineAttempts(programId: String, userId: String): List<Attempt>
}
