/*
 * Loads a course from the backend on every call and gives null for any failed outcome.
 */
package com.m360.android.core.course.data

import com.m360.android.core.course.core.boundary.CourseRepository
import com.m360.android.core.course.core.entity.Course
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.executeToOutcome
import com.m360.mobile.util.getOrNull

/**
 * Courses come from the server every time, so forceRefresh changes nothing.
 */
class NetworkCourseRepository(private val backend: Service360Interface) : CourseRepository {
    /**
     * The failure side of the outcome becomes null, so callers see the same result for a missing
     * course and a network error.
     */
    override fun getCourse(courseId: String, forceRefresh: Boolean): Course? =
        backend.getCourse(courseId).executeToOutcome().getOrNull()
}
