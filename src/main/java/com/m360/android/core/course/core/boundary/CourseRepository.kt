/*
 * Where a course comes from; each implementation decides what forceRefresh changes.
 */
package com.m360.android.core.course.core.boundary

import com.m360.android.core.course.core.entity.Course

interface CourseRepository {
    /**
     * Null when the course cannot be loaded.
     */
    fun getCourse(courseId: String, forceRefresh: Boolean): Course?
}
