/*
 * Picks the further of two progress values for a course inside a program. One comes from
 * GetCourseProgress, the other from the course's inSession entry for that program, wrapped as
 * Progress.Running.
 */
package com.m360.android.core.training.core.interactor

import com.m360.android.core.course.core.entity.SummarizedCourse
import com.m360.android.core.training.core.entity.Progress
import javax.inject.Inject

class GetProgramCourseProgress @Inject constructor(
    private val getCourseProgress: GetCourseProgress
) {
    fun get(userId: String, programId: String, course: SummarizedCourse): Progress? {
        val offlineProgress = getCourseProgress.get(programId, course.id, userId)
        val onlineProgress = getOnlineProgress(course, programId)
        return getMaxProgress(offlineProgress, onlineProgress)
    }

    private fun getOnlineProgress(course: SummarizedCourse, programId: String): Progress? {
        // This is null when the course has no progress or no inSession entry keyed by this
        // programId.
        return course.courseProgress?.inSession?.get(programId)?.let { Progress.Running(it) }
    }

    private fun getMaxProgress(offlineProgress: Progress?, onlineProgress: Progress?): Progress? {
        // The online value wins only when it compares strictly greater. A tie keeps the offline
        // value.
        return if (Progress.Comparator().compare(offlineProgress, onlineProgress) < 0) {
            onlineProgress
        } else {
            offlineProgress
        }
    }
}
