/*
 * Reads the stored attempts of a user at a course, keeps those made in one program, and turns the
 * highest attempt progress into a Running value, or into null when no attempt matches.
 */
package com.m360.android.core.training.core.interactor

import com.m360.android.core.attempt.core.boundary.AttemptRepository
import com.m360.android.core.training.core.entity.Progress
import javax.inject.Inject

/**
 * Null attempts drop out in the filter because null never equals the non-null programId, which is
 * what lets the later !! hold.
 */
class GetCourseProgress @Inject constructor(
    private val attemptRepository: AttemptRepository,
) {
    /**
     * The furthest progress of the user's attempts at the course in that program kept on the
     * device; null when there is none.
     */
    fun get(programId: String, courseId: String, userId: String): Progress? =
        attemptRepository.getCourseAttempts(courseId, userId)
            .filter { it?.program == programId }
            .maxOfOrNull { it!!.progress }
            ?.let { Progress.Running(it) }
}
